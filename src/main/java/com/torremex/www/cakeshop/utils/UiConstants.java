package com.torremex.www.cakeshop.utils;

/**
 * Colors the code applies directly, as ARGB values.
 */
public class UiConstants {

    public static class Colors {
        public static int colorBlack = 0xFF000000, colorAccent = 0xFFD81B60, colorWhite = 0xFFFFFFFF;
    }
}
