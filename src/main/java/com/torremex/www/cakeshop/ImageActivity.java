package com.torremex.www.cakeshop;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the "ImageURL" extra full size, titled "Title". Its image view carries the shared-element
 * transition name "image".
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        initToolBar(getIntent().getStringExtra("Title"));
        Picasso.get().load(getIntent().getStringExtra("ImageURL")).into((ImageView) findViewById(R.id.image));
    }
}
