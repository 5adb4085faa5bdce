// Stand-in for the FancyGifDialog library's FancyGifDialogListener: only the members this app calls.
package com.shashank.sony.fancygifdialoglib;

/**
 * Runs when a FancyGifDialog button is tapped.
 */
public interface FancyGifDialogListener {
    void OnClick();
}
