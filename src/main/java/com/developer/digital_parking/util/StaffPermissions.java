/*
 * Reads the capability map from the user that PrefManager has stored, on every call, and passes it
 * to StaffPermissionPolicy. The map is null when nobody is signed in. allows and bookingTypes are
 * silent, while require and requireBooking also show a long Toast naming what was refused and then
 * return false.
 */
package com.developer.digital_parking.util;

import android.content.Context;
import android.widget.Toast;

import com.developer.digital_parking.model.LoginModel;

import java.util.List;
import java.util.Map;

/**
 * StaffPermissionPolicy applied to the signed-in staff's capability map, read afresh on every call.
 */
public final class StaffPermissions {
    private StaffPermissions() {
    }

    private static Map<String, Boolean> capabilities() {
        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        return user == null ? null : user.getCapabilities();
    }

    public static boolean allows(String capability) {
        return StaffPermissionPolicy.allows(capabilities(), capability);
    }

    /**
     * Like allows, and tells the staff when it is refused. Callers decide what happens next.
     */
    public static boolean require(Context context, String capability) {
        if (allows(capability)) return true;
        // Underscores in the capability become spaces in the message, e.g. booking_free reads
        // "booking free".
        refuse(context, "Your staff account is not allowed to use "
                + capability.replace('_', ' ') + ".");
        return false;
    }

    /**
     * A booking type without a capability (Direct, or none) is allowed; the free staff box needs
     * booking_free.
     */
    public static boolean requireBooking(Context context, String bookingType, boolean freeStaffBooking) {
        // A null capability skips the first check, so only the free staff box can cause a refusal
        // then.
        String capability = StaffPermissionPolicy.bookingCapability(bookingType);
        if (capability != null && !allows(capability)) {
            refuse(context, "Your staff account is not allowed to book " + bookingType + " entries.");
            return false;
        }
        // Checked after the booking type's capability, so when both are missing the staff sees
        // only the booking-type message.
        if (freeStaffBooking && !allows("booking_free")) {
            refuse(context, "Your staff account is not allowed to book free staff entries.");
            return false;
        }
        return true;
    }

    public static List<String> bookingTypes() {
        return StaffPermissionPolicy.bookingTypes(capabilities());
    }

    private static void refuse(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
