/*
 * Mutable static fields holding app-wide language and ordering state.
 */
package com.torremex.www.cakeshop.utils;

public class GlobalConstants {

    public static String UserLanguage, canOrderDesc;
    public static int UserLanguageValue = 2;
    public static boolean canOrder = false;
}
