package com.torremex.www.cakeshop.ordering;

/**
 * Order settings from Order/GetOrderSetupData. Tax is a fraction (0.14 = 14%); CanOrder tells
 * whether ordering is open, CanOrderDesc why not.
 */
public class OrderSetupItems {
    private double DeliveryFees;
    private double UserBalance;
    private double Tax;
    private boolean CanOrder;
    private String CanOrderDesc;

    public double getDeliveryFees() { return DeliveryFees; }
    public double getUserBalance() { return UserBalance; }
    public double getTax() { return Tax; }
    public boolean getCanOrder() { return CanOrder; }
    public String getCanOrderDesc() { return CanOrderDesc; }
}
