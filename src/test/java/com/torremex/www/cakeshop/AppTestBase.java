package com.torremex.www.cakeshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.cakeshop.database.ApiHelper;
import com.torremex.www.cakeshop.restful.RetrofitClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import shopbackend.ShopBackend;

/**
 * Runs the app as its host does, against the backend stand-in started once for the run and
 * reseeded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ShopBackend backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = ShopBackend.start();
        }
        backend.reset();
        pointAppAt(backend.baseUrl());
        setOnline(true);
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts no manifest providers; Picasso.get() needs its own.
        for (ProviderInfo p : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            if (!p.name.startsWith("androidx.startup.")) {
                Robolectric.setupContentProvider((Class) Class.forName(p.name), p.authority);
            }
        }
    }

    /** Sets the app's backend setting, as the start does before the first request. */
    protected static void pointAppAt(String url) throws Exception {
        RetrofitClient.BASE_URL = url;
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Launches the app as its host does and opens Master from the intent Splash sends. */
    protected static Master startMaster() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        waitFor(splash::isFinishing);
        return next(splash, Master.class);
    }

    /** Builds the activity that from started last, which must be a cls. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the item at position of the drawer that Master built. */
    protected static void clickDrawer(Master master, int position) {
        RecyclerView list = master.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs crash while System.exit is refused (the crash handler ends the process) and returns
     * the refused exit status; the default crash handler is cleared afterwards.
     */
    @SuppressWarnings("removal")
    protected static int refusingExit(Runnable crash) {
        int[] exit = {0};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            crash.run();
        } catch (SecurityException refused) {
        } finally {
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        return exit[0];
    }

    /** The stored basket, or null. */
    protected static String stored() {
        try (ApiHelper db = new ApiHelper(context()); Cursor c = db.App.rawQuery("SELECT Value FROM App WHERE Key = 'Basket'", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected static void store(String basket) {
        try (ApiHelper db = new ApiHelper(context())) {
            db.App.execSQL("INSERT OR REPLACE INTO App (Key, Value) VALUES ('Basket', ?)", new Object[]{basket});
        }
    }

    /** An order placed with the backend directly, as from another device. */
    protected static void addOrder(int item, int quantity, String extra) throws Exception {
        String json = "{\"ShippingAddressId\":2,\"OrderItems\":[{\"ItemID\":" + item + ",\"PriceId\":" + item
                + "1,\"Quantity\":" + quantity + "}]" + extra + "}";
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "Order/AddOrder")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
