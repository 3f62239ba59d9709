package com.developer.digital_parking.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.developer.digital_parking.model.Subscription;
import com.google.gson.Gson;

/**
 * Drawer data kept between screens, stored as JSON.
 */
public final class SpHelper {
    private static final String FILE = "vehiclepe_sp_helper";
    private static final String PLAN = "plan_details";

    private SpHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The saved plan, or null when none was saved. */
    public static Subscription getPlanDetails(Context context) {
        String json = prefs(context).getString(PLAN, null);
        return json == null ? null : new Gson().fromJson(json, Subscription.class);
    }

    public static void savePlanDetails(Context context, Subscription plan) {
        prefs(context).edit().putString(PLAN, new Gson().toJson(plan)).apply();
    }
}
