/*
 * Builds a grid of buttons in code, one row per string in ROWS, and sends each press to the single
 * EditText attached through setEdittext. Pressing a key before a target is set, or while the
 * target is disabled, does nothing. Every edit goes through the field's Editable: a key either
 * replaces the selection or, for delete, removes the selection or the character before the cursor.
 */
package com.developer.digital_parking.util;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * On-screen keypad for vehicle numbers: digits, the letters of a number plate and a delete key.
 * Keys edit the target field's Editable at its cursor, so the field's filters and text watchers run
 * as for typed input; the system keyboard is kept away from that field.
 */
public class NumberKeyboard extends LinearLayout {
    /**
     * This is also the last key of the bottom row; press compares a key's text with it to choose
     * deletion over insertion.
     */
    public static final String DELETE = "⌫";
    /**
     * Each character becomes one button, so the rows hold 10, 10, 9 and 8 keys, and the keys in a
     * row share its width equally.
     */
    private static final String[] ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM" + DELETE};

    private EditText target;

    public NumberKeyboard(Context context) {
        super(context);
        build();
    }

    public NumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        setOrientation(VERTICAL);
        for (String keys : ROWS) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.substring(i, i + 1);
                Button button = new Button(getContext());
                button.setText(key);
                button.setTag(key);
                button.setAllCaps(false);
                // Zeroing both minimum widths and the padding lets ten buttons fit a narrow row;
                // weight 1 then gives each button an equal share.
                button.setMinWidth(0);
                button.setMinimumWidth(0);
                button.setPadding(0, 0, 0, 0);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // key is a fresh local on each iteration, so each listener inserts its own
                // character.
                button.setOnClickListener(v -> press(key));
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The field the keys type into. */
    public void setEdittext(EditText editText) {
        target = editText;
        if (target != null) {
            // Keeps the system keyboard from appearing when the field gains focus; focus is
            // requested so that the cursor is in place for the first press.
            target.setShowSoftInputOnFocus(false);
            target.requestFocus();
        }
    }

    private void press(String key) {
        if (target == null || !target.isEnabled()) return;
        Editable text = target.getText();
        // The selection can run backwards (start after end), so min and max put it in order, and
        // clamping at 0 removes negative values.
        int start = Math.max(0, Math.min(target.getSelectionStart(), target.getSelectionEnd()));
        int end = Math.max(0, Math.max(target.getSelectionStart(), target.getSelectionEnd()));
        // A negative selection start means the field has no cursor, so the key acts at the end of
        // the text.
        if (target.getSelectionStart() < 0) start = end = text.length();
        if (DELETE.equals(key)) {
            // With a selection, delete removes the selection; otherwise it removes the one
            // character before the cursor, and at position 0 it does nothing.
            if (start != end) text.delete(start, end);
            else if (start > 0) text.delete(start - 1, start);
        } else {
            // With start equal to end this inserts at the cursor; with a selection it overwrites
            // it, e.g. selecting "AB" in "KAAB" and pressing 1 gives "KA1".
            text.replace(start, end, key);
        }
    }
}
