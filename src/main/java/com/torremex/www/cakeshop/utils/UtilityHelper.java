package com.torremex.www.cakeshop.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small static helpers: toasts, tinting, ids, rounding, int preferences and date text.
 */
public class UtilityHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tints the view's background, e.g. an EditText's underline.
     */
    public static void tintWidget(View view, int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Rounds half up, e.g. round(2.345, 2) = 2.35.
     */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static void putIntPref(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 when the key was never written.
     */
    public static int getIntPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Formats epoch milliseconds, given as text, with the pattern in the device's zone and locale.
     */
    public static String convertDate(String epochMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(epochMillis)));
    }
}
