/*
 * Holds one page of products as Gson fills it from JSON keys that match the field names; each
 * ProductItem carries id, name, image URL, price and currency.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * A page of products. Also travels as Gson text in the AddToBasketPager intent.
 */
public class ProductsItems {
    /**
     * Null when the answer has no ProductItems key, since Gson leaves absent fields unset.
     */
    private List<ProductItem> ProductItems;

    public List<ProductItem> getProductItems() { return ProductItems; }

    public static class ProductItem {
        private int Id;
        private String Name;
        private String Url;
        private double Price;
        private String CurrencyAbbreviation;

        public int getId() { return Id; }
        public String getName() { return Name; }
        public String getUrl() { return Url; }
        public double getPrice() { return Price; }
        public String getCurrencyAbbreviation() { return CurrencyAbbreviation; }
    }
}
