/*
 * Decides which booking actions a staff capability map permits and which booking types a staff
 * member may pick. Free-text booking type names are normalised to capability keys, which are then
 * looked up in the map.
 */
package com.developer.digital_parking.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StaffPermissionPolicy {
    private StaffPermissionPolicy() {}

    public static boolean allows(Map<String, Boolean> capabilities, String capability) {
        // Vehicle history is granted even when the map sets it to false.
        if ("vehicle_history".equals(capability)) return true;
        // A missing capability map means no restrictions apply
        return capabilities == null || Boolean.TRUE.equals(capabilities.get(capability));
    }

    public static String bookingCapability(String bookingType) {
        if (bookingType == null) return null;
        // Lowercases and drops every non-alphanumeric character, so "Staff Free-Vehicle" becomes
        // "stafffreevehicle" and maps to booking_free.
        String canonical = bookingType.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        switch (canonical) {
            case "admin": return "booking_admin";
            case "free":
            case "freevehicle":
            case "stafffreevehicle":
            case "staff":
                return "booking_free";
            case "swiggy": case "swigge": return "booking_swiggy";
            case "zomato": case "zomoto": return "booking_zomato";
            default: return null;
        }
    }

    /**
     * Direct is always offered first, and a null map yields all five types.
     */
    public static List<String> bookingTypes(Map<String, Boolean> capabilities) {
        List<String> types = new ArrayList<>();
        types.add("Direct");
        for (String candidate : new String[] {"Admin", "Free", "Zomato", "Swiggy"}) {
            if (allows(capabilities, bookingCapability(candidate))) types.add(candidate);
        }
        return types;
    }
}
