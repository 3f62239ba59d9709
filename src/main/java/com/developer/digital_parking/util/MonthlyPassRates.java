/*
 * Builds a lookup of monthly pass amounts per vehicle type from a JSON array, keeping only
 * well-formed positive amounts. Entries are grouped under a trimmed, upper-cased vehicle key and
 * stored as canonical decimal strings without duplicates. Each list is sorted by numeric value
 * once parsing ends, so later lookups see a fixed ascending list.
 */
package com.developer.digital_parking.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MonthlyPassRates {
    private final Map<String, List<String>> byVehicle = new HashMap<>();

    public MonthlyPassRates(JSONArray rates) {
        if (rates == null) throw new IllegalArgumentException("Missing pass rates");
        for (int index = 0; index < rates.length(); index++) {
            JSONObject entry = rates.optJSONObject(index);
            if (entry == null) continue;
            String vehicleType = key(entry.optString("vehicle_type"));
            String amount = entry.optString("amount").trim();
            // Skips entries with no vehicle type, or with an amount outside nine integer digits
            // and two decimals, so "1.234" and "-5" are dropped.
            if (vehicleType.isEmpty() || !amount.matches("[0-9]{1,9}(?:\\.[0-9]{1,2})?")) continue;
            BigDecimal decimal = new BigDecimal(amount);
            if (decimal.signum() <= 0) continue;
            // Amounts are stored in canonical form, e.g. "100.50" becomes "100.5"
            String canonical = decimal.stripTrailingZeros().toPlainString();
            List<String> values = byVehicle.computeIfAbsent(vehicleType, ignored -> new ArrayList<>());
            // Duplicates are found after canonicalising, so "100" and "100.00" are stored once.
            if (!values.contains(canonical)) values.add(canonical);
        }
        byVehicle.values().forEach(values -> values.sort((a, b) -> new BigDecimal(a).compareTo(new BigDecimal(b))));
    }

    private static String key(String vehicleType) {
        return vehicleType == null ? "" : vehicleType.trim().toUpperCase(Locale.ROOT);
    }

    public List<String> forVehicle(String vehicleType) {
        return Collections.unmodifiableList(byVehicle.getOrDefault(key(vehicleType), Collections.emptyList()));
    }

    /**
     * Strings are compared exactly, so the amount must already be canonical: "100.5" matches, but
     * "100.50" does not.
     */
    public boolean contains(String vehicleType, String amount) {
        return forVehicle(vehicleType).contains(amount);
    }
}
