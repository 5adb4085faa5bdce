package com.torremex.www.cakeshop;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registered screen; its own job is not part of this code.
 */
public class InviteFriends extends AppCompatActivity {
}
