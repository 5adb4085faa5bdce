package com.torremex.www.cakeshop.items;

/**
 * Answer of Brand/GetBrandDetails. No field is read by the app yet.
 */
public class BrandDetails {
}
