/*
 * Stores one Subscription and one list of CompanyEvent as Gson JSON strings in a single private
 * preferences file, under the keys PLAN and COMPANIES. Each getter decodes the stored string
 * again, so it returns a new object that does not follow later saves. Each save overwrites the
 * whole value. Every method uses the preferences file of the Context it is given.
 */
package com.developer.digital_parking.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.developer.digital_parking.model.Subscription;
import com.developer.digital_parking.ui.dialog.CompanyEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer data and the saved companies, kept between screens as JSON.
 */
public final class SpHelper {
    private static final String FILE = "vehiclepe_sp_helper";
    private static final String PLAN = "plan_details";
    private static final String COMPANIES = "companies";

    private SpHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The saved plan, or null when none was saved. */
    public static Subscription getPlanDetails(Context context) {
        String json = prefs(context).getString(PLAN, null);
        // A new Gson per call; stored text that is not valid JSON for Subscription makes Gson
        // throw.
        return json == null ? null : new Gson().fromJson(json, Subscription.class);
    }

    public static void savePlanDetails(Context context, Subscription plan) {
        prefs(context).edit().putString(PLAN, new Gson().toJson(plan)).apply();
    }

    /** The saved companies and events, in the order saved. Never null. */
    public static ArrayList<CompanyEvent> getCompany(Context context) {
        String json = prefs(context).getString(COMPANIES, null);
        // The anonymous TypeToken keeps the element type, so the elements come back as
        // CompanyEvent rather than as generic maps.
        return json == null ? new ArrayList<>()
                : new Gson().fromJson(json, new TypeToken<ArrayList<CompanyEvent>>() {}.getType());
    }

    /** Replaces the whole saved list. */
    public static void saveCompany(Context context, List<CompanyEvent> companies) {
        // apply updates the in-memory value at once, so a getCompany right after this returns the
        // new list.
        prefs(context).edit().putString(COMPANIES, new Gson().toJson(companies)).apply();
    }
}
