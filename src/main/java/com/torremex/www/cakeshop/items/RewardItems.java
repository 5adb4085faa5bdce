package com.torremex.www.cakeshop.items;

/**
 * Answer of Reward/GetRewards. No field is read by the app yet.
 */
public class RewardItems {
}
