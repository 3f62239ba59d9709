package com.developer.digital_parking.ui;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.developer.digital_parking.R;

/**
 * Styles a drawer icon after its image is set: it tints it in the brand colour and never
 * replaces the image.
 */
public final class MenuIconStyle {

    private MenuIconStyle() {
    }

    public static void apply(ImageView icon, int iconRes) {
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(
                ContextCompat.getColor(icon.getContext(), R.color.colorPrimary)));
    }
}
