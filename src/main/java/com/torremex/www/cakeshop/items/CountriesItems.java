package com.torremex.www.cakeshop.items;

/**
 * Answer of Common/GetAllCountriesWithCallingCode. No field is read by the app yet.
 */
public class CountriesItems {
}
