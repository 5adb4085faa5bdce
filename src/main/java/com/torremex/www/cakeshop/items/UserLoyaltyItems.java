package com.torremex.www.cakeshop.items;

/**
 * Answer of Profile/GetUserLoyaltyData. No field is read by the app yet.
 */
public class UserLoyaltyItems {
}
