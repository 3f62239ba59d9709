/*
 * Clears any tint on a drawer icon, so its drawable is drawn in its own colours rather than with a
 * theme tint.
 */
package com.developer.digital_parking.ui;

import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

/**
 * Styles a drawer icon after its image is set: it shows the icon in its own colour, with no tint
 * over it, so the icons stay told apart. It never replaces the image.
 */
public final class MenuIconStyle {

    private MenuIconStyle() {
    }

    public static void apply(ImageView icon, int iconRes) {
        ImageViewCompat.setImageTintList(icon, null);
    }
}
