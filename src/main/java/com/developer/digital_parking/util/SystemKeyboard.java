/*
 * Static helper that asks the Activity's InputMethodManager to hide the soft keyboard.
 */
package com.developer.digital_parking.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SystemKeyboard {
    private SystemKeyboard() {
    }

    /** Hides the soft keyboard shown for the window that holds view. */
    public static void closeKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only the window token of view is used, so any attached view in that window works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
