/*
 * compress starts a named background thread that calls compressNow, then posts the outcome through
 * a Handler on the main looper. compressNow decodes the file with VehiclePhoto at MAX_EDGE,
 * encodes it as JPEG at QUALITY and returns the new absolute path. Any IOException or
 * RuntimeException on the worker is printed, and the callback then gets null.
 */
package com.developer.digital_parking.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a camera capture to a JPEG for upload, off the main thread. The compressed file is
 * written next to the source, which is then deleted; the callback always runs on the main thread,
 * with null when the capture could not be compressed.
 */
public class PhotoCompressor {
    static final int MAX_EDGE = 1280;
    static final int QUALITY = 80;

    public interface Callback {
        void done(String destinationPath);
    }

    public void compress(String sourcePath, Callback callback) {
        // Created on the calling thread but bound to the main looper, so the callback reaches the
        // main thread whichever thread called compress.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String result = null;
            try {
                result = compressNow(sourcePath);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            // Copied into an effectively final local so that the posted lambda can capture it.
            String destination = result;
            main.post(() -> callback.done(destination));
        }, "photo-compressor").start();
    }

    private static String compressNow(String sourcePath) throws IOException {
        File source = new File(sourcePath);
        Bitmap bitmap = VehiclePhoto.decode(source, MAX_EDGE);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // For photo.jpg the output is photo_c.jpg in the same folder; a name with no dot, or only
        // a leading dot, keeps the whole name in front of the suffix.
        File destination = new File(source.getParentFile(),
                (dot > 0 ? name.substring(0, dot) : name) + "_c.jpg");
        try (OutputStream out = new FileOutputStream(destination)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("JPEG encoding failed");
            }
        } finally {
            // Recycled in finally so the bitmap's memory is released whether encoding succeeds or
            // throws.
            bitmap.recycle();
        }
        // Runs only after a successful write, so a failed compression leaves the original capture
        // in place.
        source.delete();
        return destination.getAbsolutePath();
    }
}
