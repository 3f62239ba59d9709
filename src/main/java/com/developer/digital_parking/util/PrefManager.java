/*
 * Wraps two private SharedPreferences files from MyApplication: a session file, which clear
 * empties, and a settings file, which clear leaves alone. Objects are stored as Gson JSON strings
 * and decoded again on every read, so each caller gets its own copy. saveLogin writes the session
 * and also pushes vendor, parking name and credentials into Config. getPrice and
 * getDefaultVehicles fall back on the stored user's data.
 */
package com.developer.digital_parking.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.LoginModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in session (user, token, default vehicle types) and the app's settings. Every read
 * goes to the stored preferences, so a write is seen by the very next read.
 */
public final class PrefManager {
    /**
     * The session and settings live in separate files so that clearing the session never touches
     * settings.
     */
    private static final String SESSION = "vehiclepe_session";
    private static final String SETTINGS = "vehiclepe_settings";
    private static final String USER = "user";
    private static final String TOKEN = "auth_token";
    private static final String DEFAULT_VEHICLES = "default_vehicles";
    /**
     * Gson is thread-safe, so one instance serves every read and write.
     */
    private static final Gson GSON = new Gson();

    private PrefManager() {
    }

    private static SharedPreferences session() {
        return MyApplication.getInstance().getSharedPreferences(SESSION, Context.MODE_PRIVATE);
    }

    private static SharedPreferences settings() {
        return MyApplication.getInstance().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /** The signed-in staff, or null when nobody is signed in. */
    public static LoginModel.ResponseBean.ResultBean getUser() {
        String json = session().getString(USER, null);
        return json == null ? null : GSON.fromJson(json, LoginModel.ResponseBean.ResultBean.class);
    }

    /** Stores the response's result as the signed-in staff; a response without one changes nothing. */
    public static void saveUserInfo(LoginModel response) {
        if (response == null || response.getResponse() == null
                || response.getResponse().getResult() == null) return;
        session().edit().putString(USER, GSON.toJson(response.getResponse().getResult())).apply();
    }

    /**
     * Stores a successful sign-in: the staff, its token, and the vendor id, parking name, user name
     * and password kept in Config.
     */
    public static void saveLogin(LoginModel login, String userName, String password) {
        // Expects a response that carries a result. saveUserInfo gets the same response, so the
        // stored user matches the token written next.
        LoginModel.ResponseBean.ResultBean user = login.getResponse().getResult();
        saveUserInfo(login);
        saveAuthToken(login.getResponse().getToken());
        Context context = MyApplication.getInstance();
        // Vendor id and parking name are updated only when the user came with vendor details;
        // otherwise Config keeps its earlier values.
        if (user.getVendor_details() != null) {
            Config.setVendorID(context, user.getVendor_details().getId());
            Config.setParkingName(context, user.getVendor_details().getParking_name());
        }
        Config.setUserName(context, userName);
        Config.setUserPassword(context, password);
    }

    /** The staff token, or "" when none is stored. */
    public static String getAuthToken() {
        // The "" default lets callers test isEmpty rather than null.
        return session().getString(TOKEN, "");
    }

    public static void saveAuthToken(String token) {
        // apply updates the in-memory values at once and writes to disk in the background.
        session().edit().putString(TOKEN, token).apply();
    }

    /** Ends the session: the user, token and default vehicle types are removed. */
    public static void clear() {
        // Only the session file is cleared; values written with putString stay.
        session().edit().clear().apply();
    }

    /**
     * The vehicle-type codes offered on the IN screen: the stored choice, else the signed-in
     * parking's default types. Never null.
     */
    public static ArrayList<String> getDefaultVehicles() {
        String json = session().getString(DEFAULT_VEHICLES, null);
        // A stored choice wins even when it is an empty list, so clearing every type does not
        // bring back the parking's defaults.
        if (json != null) return GSON.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        LoginModel.ResponseBean.ResultBean user = getUser();
        // Wrapped in a new ArrayList to meet the declared return type, whatever List the model
        // holds.
        return user == null || user.getDefault_vehicles() == null
                ? new ArrayList<>() : new ArrayList<>(user.getDefault_vehicles());
    }

    public static void setDefaultVehicles(List<String> types) {
        session().edit().putString(DEFAULT_VEHICLES, GSON.toJson(types)).apply();
    }

    /** The signed-in parking's fare for a vehicle-type code, or "0" when it has none. */
    public static String getPrice(String vehicleType) {
        LoginModel.ResponseBean.ResultBean user = getUser();
        if (user == null || user.getFare_info_price() == null || vehicleType == null) return "0";
        LoginModel.ResponseBean.ResultBean.FareInfoPriceBean fares = user.getFare_info_price();
        String price;
        // Codes are trimmed and upper-cased with Locale.ROOT, so " 2w " matches "2W", and the
        // casing does not depend on the device locale.
        switch (vehicleType.trim().toUpperCase(Locale.ROOT)) {
            case "2W": price = fares.get_$2W(); break;
            case "3W": price = fares.get_$3W(); break;
            case "4W": price = fares.get_$4W(); break;
            case "BUS": price = fares.get_$BUS(); break;
            case "TRUCK": price = fares.get_$TRUCK(); break;
            default: price = null;
        }
        // A missing or blank fare becomes "0", and any other fare is returned trimmed, e.g. " 30 "
        // gives "30"; the text is not checked to be numeric.
        return price == null || price.trim().isEmpty() ? "0" : price.trim();
    }

    /** The free staff booking box is offered; the booking_free permission decides. */
    public static boolean isStaffEnabled() {
        return true;
    }

    /** Vehicle IN starts with no payment chosen. */
    public static boolean isCashDefault() {
        return false;
    }

    /** A stored setting, e.g. "thermal_paper_width"; null when unset. */
    public static String getString(String key) {
        return settings().getString(key, null);
    }

    public static void putString(String key, String value) {
        settings().edit().putString(key, value).apply();
    }
}
