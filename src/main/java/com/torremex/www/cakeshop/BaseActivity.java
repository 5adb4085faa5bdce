package com.torremex.www.cakeshop;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Base of the screens with a toolbar. Subclasses assign toolbar and materialMenu before calling
 * initToolBar(Resources, int, String); initToolBar(CharSequence) finds the toolbar itself.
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

    /**
     * Makes the layout's toolbar the action bar with the given title and a back arrow that closes
     * the screen.
     */
    protected void initToolBar(CharSequence title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }
}
