package com.torremex.www.cakeshop.items;

/**
 * A promo code check. PromotionCodeStatus: 0 expired, 1 used by this user, 2 unknown, 4 valid;
 * PromotionType: 0 percent, 1 fixed amount.
 */
public class PromoCodeModel {
    private boolean IsSucceeded;
    private Double MinimumOrderAmount;
    private Integer PromotionCodeStatus;
    private Integer PromotionType;
    private Double Value;

    public boolean getIsSucceeded() { return IsSucceeded; }
    public Double getMinimumOrderAmount() { return MinimumOrderAmount; }
    public Integer getPromotionCodeStatus() { return PromotionCodeStatus; }
    public Integer getPromotionType() { return PromotionType; }
    public Double getValue() { return Value; }
}
