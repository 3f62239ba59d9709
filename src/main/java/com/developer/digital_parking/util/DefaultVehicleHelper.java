/*
 * Holds a fixed list of five vehicle-type codes. getVehicleTypes returns a fresh copy on every
 * call, so callers may change it without affecting TYPES. checkForVehicleSelected shows a
 * non-cancellable multi-choice dialog only while PrefManager has no default vehicles stored.
 */
package com.developer.digital_parking.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The vehicle-type catalogue, and the check that the parking offers at least one type. */
public final class DefaultVehicleHelper {
    private static final String[] TYPES = {"2W", "3W", "4W", "BUS", "TRUCK"};

    private DefaultVehicleHelper() {
    }

    /** Every vehicle-type code the app knows. */
    public static ArrayList<String> getVehicleTypes() {
        return new ArrayList<>(Arrays.asList(TYPES));
    }

    /**
     * When no vehicle type is offered for Vehicle IN, asks which types this parking takes in and
     * stores them.
     */
    public static void checkForVehicleSelected(Activity activity) {
        // The check also skips a finishing activity, which could not show the dialog.
        if (!PrefManager.getDefaultVehicles().isEmpty() || activity.isFinishing()) return;
        // Indexed like TYPES; every box starts unchecked and the listener updates it as boxes are
        // ticked.
        boolean[] checked = new boolean[TYPES.length];
        new AlertDialog.Builder(activity)
                .setTitle("Vehicle types for Vehicle IN")
                .setMultiChoiceItems(TYPES, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setCancelable(false)
                .setPositiveButton("Save", (dialog, which) -> {
                    List<String> types = new ArrayList<>();
                    for (int i = 0; i < TYPES.length; i++) if (checked[i]) types.add(TYPES[i]);
                    // Saving with nothing ticked stores nothing, so the dialog appears again the
                    // next time this check runs.
                    if (!types.isEmpty()) PrefManager.setDefaultVehicles(types);
                })
                .show();
    }
}
