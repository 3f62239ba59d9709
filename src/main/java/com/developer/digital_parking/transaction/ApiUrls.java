/*
 * Static helpers for the network layer: where the API lives, whether a plate is blocked for the
 * signed-in parking, and the booking timestamp. The base URL comes from private preferences, with
 * the built-in resource as fallback. The block check reads the user that PrefManager holds. The
 * timestamp uses ServerClock, so it follows server time once any response has arrived.
 */
package com.developer.digital_parking.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.developer.digital_parking.R;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.util.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ApiUrls {
    /** Preferences file and keys of the API settings. */
    public static final String SETTINGS = "api_settings";
    /**
     * The key inside SETTINGS. RestAdapter reads it through getBaseUrl every time it builds a
     * service, so a new value applies to the next service built.
     */
    public static final String BASE_URL = "api_base_url";

    private ApiUrls() {
    }

    /**
     * The stored base URL when one is set, else the api_base_url resource.
     */
    public static String getBaseUrl(Context context) {
        String url = settings(context).getString(BASE_URL, null);
        // A missing value and an empty one both fall back, so storing "" restores the resource
        // URL.
        return TextUtils.isEmpty(url) ? context.getString(R.string.api_base_url) : url;
    }

    /**
     * True for a number on the signed-in parking's block list. Only letters and digits count, in
     * any case.
     */
    public static boolean isBlocked(String vehicleNumber) {
        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        // Missing data is treated as not blocked, so a user without a list can park any number.
        if (vehicleNumber == null || user == null || user.getBlocked_vehicles() == null) return false;
        for (String blocked : user.getBlocked_vehicles()) {
            if (blocked != null && plate(blocked).equals(plate(vehicleNumber))) return true;
        }
        return false;
    }

    private static String plate(String number) {
        // Example: "ka 01-ab 1234" becomes "KA01AB1234". Locale.ROOT keeps the upper-casing
        // independent of the device language.
        return number.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /**
     * The vehicle IN time: server time as "yyyy-MM-dd HH:mm:ss" in India time.
     */
    public static String getCurrentTimeMils() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // Until a response has set ServerClock's offset, this is plain device time.
        return format.format(new Date(ServerClock.now()));
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }
}
