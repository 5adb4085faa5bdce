package com.torremex.www.cakeshop.branches;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registered screen; its own job is not part of this code.
 */
public class Branches extends AppCompatActivity {
}
