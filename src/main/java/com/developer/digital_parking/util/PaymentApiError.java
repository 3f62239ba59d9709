/*
 * Parses the error body with org.json on each call, then reads either its message or whether its
 * code marks a missing order. A body that is null, or that is not a JSON object, is treated as
 * carrying neither.
 */
package com.developer.digital_parking.util;

import org.json.JSONObject;

/**
 * Reads the payment service's error bodies: {"code":"<snake_case>","message":"<text>"}.
 */
public final class PaymentApiError {
    private PaymentApiError() {
    }

    /** The body's message, or null when it has none. */
    public static String message(int httpCode, String errorBody) {
        JSONObject error = parse(errorBody);
        // optString returns "" for an absent key, so an absent message and a blank one both end up
        // as null.
        String message = error == null ? "" : error.optString("message").trim();
        return message.isEmpty() ? null : message;
    }

    /** True only for a 404 saying that no order exists for the request id. */
    public static boolean canResumeMissingOrder(int httpCode, String errorBody) {
        JSONObject error = parse(errorBody);
        return httpCode == 404 && error != null && "order_not_found".equals(error.optString("code"));
    }

    private static JSONObject parse(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
