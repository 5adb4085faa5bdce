/*
 * A plain holder with getters only, apart from OptionItem's selection setter. The getters hand out
 * the stored lists themselves, so a selection toggled through one reference is seen through every
 * other, such as the options list adapter. Boxed Boolean and Double fields are null when unset,
 * while int, double and boolean fields fall back to 0 or false.
 */
package com.torremex.www.cakeshop.items;

import java.util.List;

/**
 * A product's full details: images, prices and option groups. Option items carry the user's
 * selection, which the options list toggles in place.
 */
public class AddToBasketNetworkItems {
    /**
     * Boxed, so it can be null, and unboxing a null in a condition throws NullPointerException.
     */
    private Boolean HasOptions;
    private String Name;
    private int Id;
    private int CategoryId;
    private String Description;
    private List<ProductItemImage> ProductItemImageModel;
    private List<ProductItemPrice> ProductItemPriceModel;
    private Boolean IncludedInTotalPriceLimitation;
    private Double OrderTotalPriceLimitation;
    private List<ProductItemOption> ProductItemOptions;

    public Boolean getHasOptions() { return HasOptions; }
    public String getName() { return Name; }
    public int getId() { return Id; }
    public int getCategoryId() { return CategoryId; }
    public String getDescription() { return Description; }
    public List<ProductItemImage> getProductItemImageModel() { return ProductItemImageModel; }
    public List<ProductItemPrice> getProductItemPriceModel() { return ProductItemPriceModel; }
    public Boolean getIncludedInTotalPriceLimitation() { return IncludedInTotalPriceLimitation; }
    public Double getOrderTotalPriceLimitation() { return OrderTotalPriceLimitation; }
    public List<ProductItemOption> getProductItemOptions() { return ProductItemOptions; }

    public static class ProductItemImage {
        private String Url;

        public String getUrl() { return Url; }
    }

    public static class ProductItemPrice {
        private int Id;
        /**
         * Boxed, so it is null when unset, unlike OptionItem's primitive price.
         */
        private Double Price;
        private String CurrancyDisplayName;

        public int getId() { return Id; }
        public Double getPrice() { return Price; }
        public String getCurrancyDisplayName() { return CurrancyDisplayName; }
    }

    /**
     * An option group: OptionType 1 allows many items, 2 exactly one.
     */
    public static class ProductItemOption {
        private int OptionId;
        private String OptionLable;
        /**
         * The options adapter tests only for 1, so any other value, not just 2, is drawn as
         * single-choice rows.
         */
        private int OptionType;
        private List<OptionItem> OptionItems;

        public int getOptionId() { return OptionId; }
        public String getOptionLable() { return OptionLable; }
        public int getOptionType() { return OptionType; }
        public List<OptionItem> getOptionItems() { return OptionItems; }
    }

    /**
     * One pickable entry of a group; its primitive Price reads 0 when unset.
     */
    public static class OptionItem {
        private int ProductOptionItemId;
        private String Name;
        private double Price;
        /**
         * Primitive, so false when unset. It is the only field here with a setter and is changed
         * in place as the user picks options.
         */
        private boolean IsSelected;

        public int getProductOptionItemId() { return ProductOptionItemId; }
        public String getName() { return Name; }
        public double getPrice() { return Price; }
        public boolean getIsSelected() { return IsSelected; }
        public void setIsSelected(boolean isSelected) { IsSelected = isSelected; }
    }
}
