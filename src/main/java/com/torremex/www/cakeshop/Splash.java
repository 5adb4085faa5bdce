/*
 * Startup is a chain of callbacks. onCreate picks one of two entries, postException hands on to
 * getSetupData in both of its outcomes, and getSetupData always ends in openMaster. Nothing
 * further runs when isConnectedDialog returns false. canOrder and canOrderDesc in GlobalConstants
 * change only from a setup response that has a body.
 */
package com.torremex.www.cakeshop;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torremex.www.cakeshop.items.DefaultResponse;
import com.torremex.www.cakeshop.ordering.OrderSetupItems;
import com.torremex.www.cakeshop.restful.RetrofitClient;
import com.torremex.www.cakeshop.utils.Dialogs;
import com.torremex.www.cakeshop.utils.GlobalConstants;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Sets the user's language, sends a crash report when the crash handler opened it,
 * reads the order setup data and goes on to Master, whether the requests succeed or not.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Only the language code counts: a default of "ar" keeps "ar", and any other, such as
        // "fr", becomes "en". BaseBlackActivity reads this value to mirror its menu.
        GlobalConstants.UserLanguage = Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en";

        // Offline, the dialog's OK closes this screen.
        if (Dialogs.isConnectedDialog(this, true)) {
            if (getIntent().getStringExtra("StackTrace") != null) {
                postException();
            } else {
                getSetupData();
            }
        }
    }

    private void postException() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing extra just leaves
            // that field out of the report.
            json.put("StackTrace", getIntent().getStringExtra("StackTrace"));
            json.put("ClassName", getIntent().getStringExtra("ClassName"));
        } catch (JSONException e) {
        }
        // The report is sent as the JSON text, for example {"StackTrace":"...","ClassName":"..."}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        RetrofitClient.getInstance(this).getAPIWorker().postException(body).enqueue(new Callback<DefaultResponse>() {
            @Override
            public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                // Both outcomes continue to the setup request, so a failed report never stops
                // startup.
                getSetupData();
            }

            @Override
            public void onFailure(Call<DefaultResponse> call, Throwable t) {
                getSetupData();
            }
        });
    }

    private void getSetupData() {
        RetrofitClient.getInstance(this).getAPIWorker().getOrderSetupData().enqueue(new Callback<OrderSetupItems>() {
            @Override
            public void onResponse(Call<OrderSetupItems> call, Response<OrderSetupItems> response) {
                // A response without a body, such as an HTTP error, keeps the earlier
                // GlobalConstants values.
                if (response.body() != null) {
                    GlobalConstants.canOrder = response.body().getCanOrder();
                    GlobalConstants.canOrderDesc = response.body().getCanOrderDesc();
                }
                openMaster();
            }

            @Override
            public void onFailure(Call<OrderSetupItems> call, Throwable t) {
                openMaster();
            }
        });
    }

    private void openMaster() {
        startActivity(new Intent(Splash.this, Master.class));
        // finish removes the splash, so Back from Master does not return to it.
        finish();
    }
}
