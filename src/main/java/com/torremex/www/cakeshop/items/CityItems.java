package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * Cities an address can be in, each with its delivery fee.
 */
public class CityItems {
    private List<City> Cities;

    public List<City> getCities() { return Cities; }

    public static class City {
        private int Id;
        private String Name;
        private double DeliveryFees;

        public int getId() { return Id; }
        public String getName() { return Name; }
        public double getDeliveryFees() { return DeliveryFees; }
    }
}
