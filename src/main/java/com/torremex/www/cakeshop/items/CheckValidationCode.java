package com.torremex.www.cakeshop.items;

/**
 * Answer of Profile/CheckValidationCode. No field is read by the app yet.
 */
public class CheckValidationCode {
}
