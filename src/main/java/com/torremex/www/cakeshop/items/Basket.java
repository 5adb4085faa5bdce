/*
 * Mirrors the basket as stored on the device: one BasketItem per basket line, each holding its
 * chosen options in itemOptions. Getters return the stored values and lists themselves, not
 * copies. Numeric fields have to be parsed before any arithmetic.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * The basket as stored on the device under "Basket": {"BasketItems":[…]}, every value a string.
 * Not a network model.
 */
public class Basket {
    private List<BasketItem> BasketItems;

    public List<BasketItem> getBasketItems() { return BasketItems; }

    public static class BasketItem {
        private String ItemId;
        private String ItemName;
        private String ItemCategoryId;
        private String ItemURL;
        private String ItemPriceId;
        private String ItemPriceUnit;
        private String ItemBrandId;
        private String HasOptions;
        private String ItemInstructions;
        /**
         * Quantity and total are text, so a sum needs parsing first: "2" and "7.5" are not numbers
         * until parsed.
         */
        private String ItemQuantity;
        private String ItemUniqueId;
        private String ItemTotalPrice;
        /**
         * Lowercase, unlike the other item fields, and the only list an item holds.
         */
        private List<BasketItemOption> itemOptions;

        public String getItemId() { return ItemId; }
        public String getItemName() { return ItemName; }
        public String getItemCategoryId() { return ItemCategoryId; }
        public String getItemURL() { return ItemURL; }
        public String getItemPriceId() { return ItemPriceId; }
        public String getItemPriceUnit() { return ItemPriceUnit; }
        public String getItemBrandId() { return ItemBrandId; }
        public String getHasOptions() { return HasOptions; }
        public String getItemInstructions() { return ItemInstructions; }
        public String getItemQuantity() { return ItemQuantity; }
        public String getItemUniqueId() { return ItemUniqueId; }
        public String getItemTotalPrice() { return ItemTotalPrice; }
        public List<BasketItemOption> getItemOptions() { return itemOptions; }
    }

    /**
     * A chosen option item: optionId is the option item's id, optionParentId (stored as a number)
     * its group's id.
     */
    public static class BasketItemOption {
        private String optionId;
        private String optionName;
        private String optionParentId;

        public String getOptionId() { return optionId; }
        public String getOptionName() { return optionName; }
        public String getOptionParentId() { return optionParentId; }
    }
}
