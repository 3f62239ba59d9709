/*
 * Decodes an image file in two passes: a bounds-only read to learn its size, then a decode sampled
 * down by a power of two. When the result is still larger than the limit, a final exact scale-down
 * follows.
 */
package com.developer.digital_parking.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/** Decodes vehicle photos, downsampled so that neither edge exceeds a limit. */
public final class VehiclePhoto {
    private VehiclePhoto() {
    }

    public static Bitmap decode(File file, int maxSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // A file BitmapFactory cannot read leaves non-positive bounds, which become an IOException
        // here.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + file);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while half the longest edge still reaches maxSize. E.g. 4000 px
        // with a limit of 1280: 4000/2 = 2000 passes, 4000/4 = 1000 does not, so the sample size
        // is 2 and the decode gives 2000 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap sampled = BitmapFactory.decodeFile(file.getPath(), options);
        if (sampled == null) throw new IOException("Cannot decode " + file);
        int longest = Math.max(sampled.getWidth(), sampled.getHeight());
        if (longest <= maxSize) return sampled;
        // The remaining exact factor, e.g. 1280/2000 = 0.64, brings 2000×1500 down to 1280×960.
        float scale = maxSize / (float) longest;
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                Math.max(1, Math.round(sampled.getHeight() * scale)), true);
        // createScaledBitmap can return the same bitmap, which must not be recycled in that case.
        if (scaled != sampled) sampled.recycle();
        return scaled;
    }
}
