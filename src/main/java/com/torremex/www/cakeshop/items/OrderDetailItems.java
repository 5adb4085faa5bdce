/*
 * Carries one order as Gson builds it from the backend's JSON, matching keys to these capitalized
 * field names, so the getters expose the amounts, the item list and the status as sent. The nested
 * OrderItem holds each line's name, quantity, price, image URL and instructions, while the
 * currency sits once on the order. IsRated is the only field with a setter, so it can be flipped
 * locally after a rating without reloading the order.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * One order with its items and amounts. Tax is a fraction (0.14 = 14%); CreationDate reads
 * "yyyy-MM-ddTHH:mm:ss"; Status runs 1 pending to 6 closed.
 */
public class OrderDetailItems {
    private int Id;
    private List<OrderItem> OrderItems;
    private double Tax;
    private String CurrencyAbbreviation;
    private double DeliveryFees;
    /**
     * A boxed Double, unlike the other amounts, so it stays null when the JSON omits the key or
     * sends null, instead of reading as 0; callers must check for null before unboxing.
     */
    private Double DiscountAmount;
    private double RedemptionAmount;
    private double SubTotalAmount;
    private double TaxAmount;
    private double TotalAmount;
    private String CreationDate;
    private int Status;
    private boolean IsRated;

    public int getId() { return Id; }
    public List<OrderItem> getOrderItems() { return OrderItems; }
    public double getTax() { return Tax; }
    public String getCurrencyAbbreviation() { return CurrencyAbbreviation; }
    public double getDeliveryFees() { return DeliveryFees; }
    public Double getDiscountAmount() { return DiscountAmount; }
    public double getRedemptionAmount() { return RedemptionAmount; }
    public double getSubTotalAmount() { return SubTotalAmount; }
    public double getTaxAmount() { return TaxAmount; }
    public double getTotalAmount() { return TotalAmount; }
    public String getCreationDate() { return CreationDate; }
    public int getStatus() { return Status; }
    public boolean getIsRated() { return IsRated; }
    /**
     * Changes only this in-memory copy; nothing here sends the new value to the backend.
     */
    public void setIsRated(boolean isRated) { IsRated = isRated; }

    public static class OrderItem {
        private String Name;
        private int Quantity;
        private double Price;
        private String Url;
        private String Instructions;

        public String getName() { return Name; }
        public int getQuantity() { return Quantity; }
        public double getPrice() { return Price; }
        public String getUrl() { return Url; }
        public String getInstructions() { return Instructions; }
    }
}
