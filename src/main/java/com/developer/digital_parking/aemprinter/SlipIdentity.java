/*
 * Maps payment type, direction and pass number onto the fixed heading strings printed at the top
 * of a slip.
 */
package com.developer.digital_parking.aemprinter;

public final class SlipIdentity {
    private SlipIdentity() {}

    /**
     * The checks run in order: the combined label first, then any monthly_pass category, which
     * outranks a "Direct" type, then the visitor types. Anything else gives an empty title.
     */
    public static String title(String paymentType, String passCategory) {
        String value = paymentType == null ? "" : paymentType.trim();

        if ("Vehicle Pass / Direct".equalsIgnoreCase(value)) {
            return "VEHICLE PASS / DIRECT";
        }

        if (
                "Vehicle Pass".equalsIgnoreCase(value)
                        || "monthly_pass".equals(passCategory)
        ) {
            return "VEHICLE PASS";
        }

        if (
                "Direct".equalsIgnoreCase(value)
                        || "Visitor".equalsIgnoreCase(value)
                        || "Visitor Parking".equalsIgnoreCase(value)
        ) {
            return "VISITOR PARKING";
        }

        return "";
    }

    /**
     * The comparison ignores case; null or any unknown direction gives "VISIT SLIP".
     */
    public static String phase(String direction) {
        if ("in".equalsIgnoreCase(direction)) {
            return "ENTRY SLIP";
        }

        if ("out".equalsIgnoreCase(direction)) {
            return "EXIT SLIP";
        }

        if ("pass".equalsIgnoreCase(direction)) {
            return "PASS RECEIPT";
        }

        return "VISIT SLIP";
    }

    public static String passNumber(String value) {
        String safe = value == null ? "" : value.trim();

        // Accepts only positive whole numbers of 1 to 19 digits with no leading zero, so "007" and
        // "-5" both give empty text.
        return safe.matches("[1-9][0-9]{0,18}")
                ? safe
                : "";
    }
}
