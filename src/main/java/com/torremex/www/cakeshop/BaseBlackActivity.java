package com.torremex.www.cakeshop;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.cakeshop.utils.GlobalConstants;
import com.torremex.www.cakeshop.utils.UiConstants;

/**
 * BaseActivity that builds its own navigation icon with initDrawableMenu.
 */
public class BaseBlackActivity extends BaseActivity {

    /**
     * Creates materialMenu in the accent color, mirrored when the user's language is Arabic.
     */
    protected void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        if ("ar".equals(GlobalConstants.UserLanguage)) {
            materialMenu.setRTLEnabled(true);
        }
    }
}
