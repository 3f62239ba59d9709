/*
 * Static helpers over the Material Snackbar. showSnackConnection picks a fixed text and colour and
 * passes them to showSnackMessage.
 */
package com.developer.digital_parking.util;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** Short messages at the bottom of a screen, in red for errors and green for success. */
public final class ShowMessage {
    private ShowMessage() {
    }

    public static void showSnackMessage(int color, View anchor, String message) {
        // A null message is shown as empty text instead of being passed to Snackbar.make.
        Snackbar snackbar = Snackbar.make(anchor, message == null ? "" : message, Snackbar.LENGTH_LONG);
        snackbar.setTextColor(color);
        snackbar.show();
    }

    public static void showSnackConnection(boolean connected, View anchor) {
        showSnackMessage(connected ? Color.GREEN : Color.RED, anchor,
                connected ? "Back online" : "No internet connection");
    }
}
