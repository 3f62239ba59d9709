/*
 * Gives beforeTextChanged and afterTextChanged empty default bodies and leaves onTextChanged as
 * the single abstract method, so an implementation receives only the during-change callback.
 */
package com.developer.digital_parking.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reacts to onTextChanged, so a lambda can stand for it.
 */
public interface MyTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    default void afterTextChanged(Editable s) {
    }
}
