/*
 * Every value lives in one private SharedPreferences file. Setters write with apply, which updates
 * memory at once and saves in the background, while removeOrClearPerferance uses commit and
 * returns whether the save succeeded. Getters return "" for a value never set, except the printer
 * address, which returns null.
 */
package com.developer.digital_parking.customprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values stored at sign-in (vendor id, parking name, the staff's user name and password) and the
 * configured printer's MAC address.
 */
public final class Config {
    /**
     * Renaming the file or any key below makes stored values unreachable; they then read back as
     * defaults.
     */
    private static final String FILE = "vehiclepe_config";
    private static final String VENDOR_ID = "vendor_id";
    private static final String PARKING_NAME = "parking_name";
    private static final String USER_NAME = "username";
    private static final String PASSWORD = "password";
    private static final String PRINTER_MAC = "printer_mac";

    private Config() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getVendorID(Context context) {
        return prefs(context).getString(VENDOR_ID, "");
    }

    public static void setVendorID(Context context, String vendorId) {
        prefs(context).edit().putString(VENDOR_ID, vendorId).apply();
    }

    public static String getParkingName(Context context) {
        return prefs(context).getString(PARKING_NAME, "");
    }

    public static void setParkingName(Context context, String parkingName) {
        prefs(context).edit().putString(PARKING_NAME, parkingName).apply();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(USER_NAME, "");
    }

    public static void setUserName(Context context, String userName) {
        prefs(context).edit().putString(USER_NAME, userName).apply();
    }

    public static String getUserPassword(Context context) {
        return prefs(context).getString(PASSWORD, "");
    }

    public static void setUserPassword(Context context, String password) {
        prefs(context).edit().putString(PASSWORD, password).apply();
    }

    /** The configured printer's address, upper case as BluetoothDevice.getAddress() gives it; null when none. */
    public static String getPrinterMacAddress(Context context) {
        // The null default is what separates no printer from a stored address.
        return prefs(context).getString(PRINTER_MAC, null);
    }

    public static void setPrinterMacAddress(Context context, String macAddress) {
        prefs(context).edit().putString(PRINTER_MAC, macAddress).apply();
    }

    /**
     * key must be the raw stored name, such as "printer_mac", because the key constants are
     * private; an unknown key removes nothing.
     */
    public static boolean removeOrClearPerferance(Context context, String key) {
        return prefs(context).edit().remove(key).commit();
    }
}
