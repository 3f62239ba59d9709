/*
 * Two stateless string checks used when taking a vehicle in.
 */
package com.developer.digital_parking.util;

/** Which vehicle IN entries need a photo, and whether a captured photo still counts. */
public final class VehicleInPhotoPolicy {
    private VehicleInPhotoPolicy() {
    }

    /** Delivery bookings (Zomato, Swiggy) are taken in only with a vehicle photo. */
    public static boolean requiresPhoto(String bookingTypeName) {
        if (bookingTypeName == null) return false;
        String type = bookingTypeName.trim();
        // The match is trimmed and ignores case, so " swiggy " needs a photo; any other type, and
        // null, does not.
        return "Zomato".equalsIgnoreCase(type) || "Swiggy".equalsIgnoreCase(type);
    }

    /** A capture counts only for the vehicle number it was taken for. */
    public static boolean hasCapture(String photoPath, String capturedForVehicle, String currentVehicleText) {
        // Vehicle numbers are compared after trimming but with case kept, so editing the number
        // after the capture makes the photo stop counting.
        return photoPath != null && capturedForVehicle != null && currentVehicleText != null
                && capturedForVehicle.trim().equals(currentVehicleText.trim());
    }
}
