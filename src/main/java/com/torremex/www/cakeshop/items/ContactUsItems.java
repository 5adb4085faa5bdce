package com.torremex.www.cakeshop.items;

/**
 * Answer of Common/GetContactInfo. No field is read by the app yet.
 */
public class ContactUsItems {
}
