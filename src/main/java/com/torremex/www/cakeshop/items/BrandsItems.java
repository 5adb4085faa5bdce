package com.torremex.www.cakeshop.items;

/**
 * Answer of Brand/GetMerchantBrands. No field is read by the app yet.
 */
public class BrandsItems {
}
