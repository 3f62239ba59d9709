/*
 * One OkHttpClient serves every Retrofit instance built here, so its interceptor runs on all staff
 * and payment calls. The interceptor adds the staff token as a Bearer header and feeds each
 * response's Date header into ServerClock. retrofit() builds a fresh Retrofit on every call, and
 * the two getters turn that into RestService and RestServiceKt proxies.
 */
package com.developer.digital_parking.transaction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API services. The base URL is read each time a service is created, and the staff
 * token is added to each request when it is sent.
 */
public final class RestAdapter {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                String token = PrefManager.getAuthToken();
                // A null or empty token means no Authorization header is sent at all.
                if (!TextUtils.isEmpty(token)) request.header("Authorization", "Bearer " + token);
                okhttp3.Response response = chain.proceed(request.build());
                // Runs for every response, error statuses included. A missing or unparseable Date
                // header gives null, which ServerClock.update ignores, so the last offset stays.
                ServerClock.update(response.headers().getDate("Date"));
                return response;
            })
            .build();

    /**
     * Callbacks run on the main thread, as Retrofit does on a device; set here because Retrofit
     * only recognises Android by its VM name, which a JVM host (Robolectric) does not report.
     */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private RestAdapter() {
    }

    /**
     * A new Retrofit on every call is how a changed base URL gets picked up. The client and the
     * executor are still shared.
     */
    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.getBaseUrl(MyApplication.getInstance()))
                .client(CLIENT)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Creates a fresh service proxy on each call. Keep one only as long as the base URL is meant
     * to stay the same.
     */
    public static RestService getAdapter() {
        return retrofit().create(RestService.class);
    }

    public static RestServiceKt getAdapterKt() {
        return retrofit().create(RestServiceKt.class);
    }
}
