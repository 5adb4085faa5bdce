package com.torremex.www.cakeshop.items;

/**
 * Answer of Common/GetAreasByCityId and Common/GetDeliveryAreas. No field is read by the app yet.
 */
public class AreaItems {
}
