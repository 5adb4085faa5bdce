package com.torremex.www.cakeshop;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Base of the screens with a toolbar. Subclasses assign toolbar and materialMenu before calling
 * initToolBar.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    /**
     * Makes the toolbar the action bar with the given title, the subtitle when it is not null, and
     * materialMenu as its navigation icon.
     */
    protected void initToolBar(Resources res, int titleRes, String subtitle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(res.getString(titleRes));
        if (subtitle != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
        toolbar.setNavigationIcon(materialMenu);
    }
}
