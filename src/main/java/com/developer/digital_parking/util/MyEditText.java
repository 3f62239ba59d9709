/*
 * Subclasses AppCompatEditText without adding any behaviour. Its three constructors only forward
 * to the superclass, so layouts can inflate it with or without attributes and a default style.
 */
package com.developer.digital_parking.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field: an EditText inflated from the layouts. */
public class MyEditText extends AppCompatEditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
