/*
 * Holds an address answer: a success flag and the address list, which is returned as stored rather
 * than copied. Absent primitive fields read as false or 0, e.g. DeliveryFees reads 0.0.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * The user's delivery addresses, newest first.
 */
public class AddressItems {
    private boolean IsSucceeded;
    private List<Address> Addresses;

    public boolean getIsSucceeded() { return IsSucceeded; }
    public List<Address> getAddresses() { return Addresses; }

    public static class Address {
        private int Id;
        private String Name;
        private String CityName;
        private String Address;
        private double DeliveryFees;

        public int getId() { return Id; }
        public String getName() { return Name; }
        public String getCityName() { return CityName; }
        public String getAddress() { return Address; }
        public double getDeliveryFees() { return DeliveryFees; }
    }
}
