/*
 * Checks that the manifest's launcher activity is Splash and that, with no backend answering, it
 * still finishes and hands over to Master, which shows the app name as its title.
 */
package com.torremex.www.cakeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

    @Test
    public void launcherGoesOnToMasterWithNoBackendReachable() throws Exception {
        // Port 1 on the loopback address refuses connections, so every request fails.
        pointAppAt("http://127.0.0.1:1/api/");
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class comes from the launch intent itself rather than being assumed to be Splash.
        final Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof Splash);
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Master.class.getName(), next.getComponent().getClassName());
        Master master = Robolectric.buildActivity(Master.class, next).setup().get();
        assertEquals(context().getString(R.string.app_name), master.getSupportActionBar().getTitle());
    }
}
