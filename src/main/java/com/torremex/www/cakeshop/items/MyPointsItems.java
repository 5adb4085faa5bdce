package com.torremex.www.cakeshop.items;

/**
 * Answer of Profile/GetUserBalanceHistory. No field is read by the app yet.
 */
public class MyPointsItems {
}
