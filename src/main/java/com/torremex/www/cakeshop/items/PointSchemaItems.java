package com.torremex.www.cakeshop.items;

/**
 * Answer of PointsSchema/GetTierConversionValues. No field is read by the app yet.
 */
public class PointSchemaItems {
}
