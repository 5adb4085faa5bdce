/*
 * Holds the lines of a past order as Gson reads them from the Data key of the backend's answer.
 * Each Datum keeps a product's identity, its category and price ids, the unit price with currency,
 * the quantity and any instructions, which are all needed to rebuild a basket line.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * The items of a past order, ready to be written back into the basket.
 */
public class ReorderModel {
    /**
     * Null when the answer lacks a Data key, so callers must check it before iterating.
     */
    private List<Datum> Data;

    public List<Datum> getData() { return Data; }

    public static class Datum {
        private int Id;
        private String Label;
        private String Name;
        private String Url;
        private String CurrencyAbbreviation;
        private int CategoryId;
        private int PriceId;
        private double Price;
        private int Quantity;
        private String Instructions;

        public int getId() { return Id; }
        public String getLabel() { return Label; }
        public String getName() { return Name; }
        public String getUrl() { return Url; }
        public String getCurrencyAbbreviation() { return CurrencyAbbreviation; }
        public int getCategoryId() { return CategoryId; }
        public int getPriceId() { return PriceId; }
        public double getPrice() { return Price; }
        public int getQuantity() { return Quantity; }
        public String getInstructions() { return Instructions; }
    }
}
