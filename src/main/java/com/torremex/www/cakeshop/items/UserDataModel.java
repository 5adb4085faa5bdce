package com.torremex.www.cakeshop.items;

/**
 * Answer of Profile/GetBarcodeUserData. No field is read by the app yet.
 */
public class UserDataModel {
}
