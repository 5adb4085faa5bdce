package com.torremex.www.cakeshop.ordering;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torremex.www.cakeshop.R;
import com.torremex.www.cakeshop.products.SubFragment;

/**
 * One more category level: a SubFragment for the "id" extra (a String), titled "Title".
 */
public class SubCatigory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_catigory);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, SubFragment.newInstance(
                    Integer.parseInt(getIntent().getStringExtra("id")),
                    getIntent().getStringExtra("selectedBrandName"),
                    getIntent().getIntExtra("selectedBrandId", 1))).commit();
        }
    }
}
