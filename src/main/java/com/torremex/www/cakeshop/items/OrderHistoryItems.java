/*
 * Holds one page of the user's orders as Gson fills it from JSON keys that match the field names.
 * Each UserOrder keeps just the id, creation date, status and rated flag.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * A page of the user's orders, newest first. Also cached as Gson text.
 */
public class OrderHistoryItems {
    private List<UserOrder> UserOrderModel;

    public List<UserOrder> getUserOrderModel() { return UserOrderModel; }

    public static class UserOrder {
        private int Id;
        private String CreationDate;
        private int Status;
        private boolean IsRated;

        public int getId() { return Id; }
        public String getCreationDate() { return CreationDate; }
        public int getStatus() { return Status; }
        public boolean getIsRated() { return IsRated; }
        /**
         * Lets the list mark an order rated in place, so its row can be redrawn without fetching
         * the page again.
         */
        public void setIsRated(boolean isRated) { IsRated = isRated; }
    }
}
