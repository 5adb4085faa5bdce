package com.torremex.www.cakeshop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torremex.www.cakeshop.restful.RetrofitClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
