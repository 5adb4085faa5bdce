package com.torremex.www.cakeshop.items;

/**
 * Answer of Reward/GetRedemptionRewards. No field is read by the app yet.
 */
public class RedemptionRewardsModel {
}
