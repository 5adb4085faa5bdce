package com.torremex.www.cakeshop.items;

/**
 * Answer of Profile/GetProfileData. No field is read by the app yet.
 */
public class ProfileItems {
}
