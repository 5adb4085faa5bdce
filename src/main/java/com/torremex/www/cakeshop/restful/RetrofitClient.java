package com.torremex.www.cakeshop.restful;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one APIWorker of the app. BASE_URL points it at the backend and must end with "/";
 * it is read once, by the first getInstance.
 */
public class RetrofitClient {

    public static String BASE_URL = "http://127.0.0.1:8080/api/";

    private static RetrofitClient instance;

    private final APIWorker apiWorker;

    private RetrofitClient() {
        apiWorker = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIWorker.class);
    }

    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public APIWorker getAPIWorker() {
        return apiWorker;
    }
}
