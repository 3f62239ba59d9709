/*
 * Works out calendar days in the Asia/Kolkata zone as ISO yyyy-MM-dd strings and accepts a day
 * string only if it is today or yesterday there.
 */
package com.developer.digital_parking.ui;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public final class PaymentHistoryDays {
    private PaymentHistoryDays() {
    }

    public static String today() {
        return LocalDate.now(ZoneId.of("Asia/Kolkata")).toString();
    }

    public static boolean allowed(String value) {
        return allowed(value, Instant.now());
    }

    /**
     * Matching is exact string equality, so a value such as one without leading zeros is rejected.
     * Passing now lets a fixed instant be checked.
     */
    public static boolean allowed(String value, Instant now) {
        LocalDate date = now.atZone(ZoneId.of("Asia/Kolkata")).toLocalDate();
        return date.toString().equals(value)
                || date.minusDays(1).toString().equals(value);
    }
}
