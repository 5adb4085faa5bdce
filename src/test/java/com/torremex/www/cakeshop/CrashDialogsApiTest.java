package com.torremex.www.cakeshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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

import java.security.Permission;

public class CrashDialogsApiTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Master startMaster() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(splash::isFinishing);
        return open(Master.class, shadowOf(splash).getNextStartedActivity());
    }

    private static void clickDrawer(Master master, int position) {
        RecyclerView list = master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @SuppressWarnings("removal")
    public void crashOnOrderHistoryReopensSplashWhichReportsItAndGoesOnToMaster() throws Exception {
        Master master = startMaster();
        clickDrawer(master, 2);
        OrderHistory history = open(OrderHistory.class, shadowOf(master).getNextStartedActivity());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        int[] exit = {0};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            Thread crash = new Thread(() -> { throw new IllegalStateException("boom"); });
            crash.start();
            crash.join();
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(10, exit[0]);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        Intent reopen = shadowOf(history).getNextStartedActivity();
        assertTrue((reopen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Splash splash = open(Splash.class, reopen);
        waitFor(splash::isFinishing);
        JsonObject report = backend.crashReports().get(0);
        assertTrue(report.get("StackTrace").getAsString().contains("IllegalStateException: boom"));
        assertEquals("OrderHistory ", report.get("ClassName").getAsString());
        open(Master.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void sharedDialogs() {
        Master master = startMaster();
        assertNull(ShadowDialog.getLatestDialog());

        setOnline(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(Dialogs.isConnectedDialog(master, false));
        assertEquals(master.getString(R.string.noIntenetTitle_st), latest().getTitleView().getText().toString());
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(master.isFinishing());

        Dialogs.limitedAmount(master, 250, "EGP");
        assertTrue(latest().getContentView().getText().toString().endsWith(" 250.0 EGP"));
        Dialogs.cantBackDialog(master);
        MaterialDialog cantBack = latest();
        assertFalse(shadowOf(cantBack).isCancelable());
        cantBack.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(cantBack.isShowing());
        MaterialDialog loading = Dialogs.initLoadingDialog(master);
        assertFalse(loading.isShowing());
        assertFalse(shadowOf(loading).isCancelable());

        setOnline(true);
        clickDrawer(master, 10);
        Dialog website = ShadowDialog.getLatestDialog();
        website.findViewById(R.id.websiteText).performClick();
        assertFalse(website.isShowing());
        Intent view = shadowOf(master).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.appstudio.example", view.getDataString());
        clickDrawer(master, 10);
        website = ShadowDialog.getLatestDialog();
        website.findViewById(R.id.btn_dialog).performClick();
        assertFalse(website.isShowing());
        assertNull(shadowOf(master).getNextStartedActivity());
    }

    @Test
    public void apiClientBringsTheSetupDataIntoTheApp() {
        GlobalConstants.canOrder = false;
        GlobalConstants.canOrderDesc = null;
        startMaster();
        assertTrue(GlobalConstants.canOrder);
        assertEquals("We bake and deliver every day from 10 AM to 11 PM.", GlobalConstants.canOrderDesc);
    }
}
