/*
 * Tests the app-wide crash handling, the shared Dialogs helpers and the setup data the API client
 * pulls at start. A crash is raised on a plain thread while System.exit is refused. The relaunched
 * Splash is then expected to upload the report to the backend before moving on to Master.
 */
package com.torremex.www.cakeshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.torremex.www.cakeshop.ordering.OrderHistory;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.GlobalConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class CrashDialogsApiTest extends AppTestBase {

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void crashOnOrderHistoryReopensSplashWhichReportsItAndGoesOnToMaster() throws Exception {
        Master master = startMaster();
        clickDrawer(master, 2);
        OrderHistory history = next(master, OrderHistory.class);
        // An uncaught exception on a new thread reaches the app's default handler, which tries to
        // exit with status 10 and kills the process.
        int exit = refusingExit(() -> {
            Thread crash = new Thread(() -> { throw new IllegalStateException("boom"); });
            crash.start();
            try {
                crash.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(10, exit);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // peek leaves the intent queued so next() can still take it; the relaunch uses CLEAR_TOP.
        assertTrue((shadowOf(history).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Splash splash = next(history, Splash.class);
        waitFor(splash::isFinishing);
        JsonObject report = backend.crashReports().get(0);
        assertTrue(report.get("StackTrace").getAsString().contains("IllegalStateException: boom"));
        // The class name is reported with a trailing space.
        assertEquals("OrderHistory ", report.get("ClassName").getAsString());
        next(splash, Master.class);
    }

    @Test
    public void sharedDialogs() {
        Master master = startMaster();
        assertNull(ShadowDialog.getLatestDialog());

        setOnline(false);
        // Splash built offline shows a dialog whose positive button finishes it without starting
        // anything.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // With false as its second argument, the no-internet dialog's positive button leaves
        // Master running.
        assertFalse(Dialogs.isConnectedDialog(master, false));
        assertEquals(master.getString(R.string.noIntenetTitle_st), latest().getTitleView().getText().toString());
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(master.isFinishing());

        Dialogs.limitedAmount(master, 250, "EGP");
        // The amount is shown as a double, so 250 becomes 250.0, followed by the currency.
        assertTrue(latest().getContentView().getText().toString().endsWith(" 250.0 EGP"));
        Dialogs.cantBackDialog(master);
        MaterialDialog cantBack = latest();
        assertFalse(shadowOf(cantBack).isCancelable());
        cantBack.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(cantBack.isShowing());
        // The loading dialog is returned unshown, for the caller to show.
        MaterialDialog loading = Dialogs.initLoadingDialog(master);
        assertFalse(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());

    }

    @Test
    public void apiClientBringsTheSetupDataIntoTheApp() {
        // Cleared first, so the assertions prove that startup fetched these values from the
        // backend.
        GlobalConstants.canOrder = false;
        GlobalConstants.canOrderDesc = null;
        startMaster();
        assertTrue(GlobalConstants.canOrder);
        assertEquals("We bake and deliver every day from 10 AM to 11 PM.", GlobalConstants.canOrderDesc);
    }
}
