package com.calmelin.sidra.APIController;

import android.os.Handler;
import android.os.Looper;

import com.calmelin.sidra.utils.ServerConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for APIInterface, on ServerConfig's host under "api/". Callbacks run on
 * the main thread, since every caller touches its views in them. It is built again only when the
 * host setting changes.
 */
public class APIClient {

    private static Retrofit retrofit;

    public static synchronized Retrofit getApiClient() {
        String baseUrl = ServerConfig.getBaseHostURL() + "api/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
