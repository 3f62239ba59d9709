/*
 * decodeBitmap packs one bit per pixel, eight pixels to a byte, after an eight-byte header. A 384
 * x 192 slice gives 48 bytes per row and 8 + 48 * 192 = 9224 bytes.
 */
package com.developer.digital_parking.aemprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns bitmaps into printer raster bytes.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Encodes the bitmap as one ESC/POS raster image (GS v 0): a dot is printed where the pixel is
     * darker than mid-grey; transparent pixels count as white paper. The input is not recycled.
     * Returns null when the bitmap cannot be read.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        try {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // Rounds up, so a 385 px row needs 49 bytes; the unused low bits of the last byte stay
            // zero and print nothing.
            int rowBytes = (width + 7) / 8;
            // Width in bytes and height each travel as two little-endian bytes, so neither may
            // exceed 65535.
            if (width == 0 || height == 0 || rowBytes > 0xFFFF || height > 0xFFFF) return null;
            byte[] out = new byte[8 + rowBytes * height];
            out[0] = 0x1D;
            out[1] = 0x76;
            out[2] = 0x30;
            out[3] = 0x00;
            out[4] = (byte) (rowBytes & 0xFF);
            out[5] = (byte) ((rowBytes >> 8) & 0xFF);
            out[6] = (byte) (height & 0xFF);
            out[7] = (byte) ((height >> 8) & 0xFF);
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                // Reads one row at a time into a buffer the width of the bitmap.
                bmp.getPixels(row, 0, width, 0, y, width, 1);
                for (int x = 0; x < width; x++) {
                    int pixel = row[x];
                    int alpha = Color.alpha(pixel);
                    // Luma from 0 to 255, with transparency blended onto white.
                    int luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    luma = (luma * alpha + 255 * (255 - alpha)) / 255;
                    // The leftmost pixel is the high bit: x = 10 sets mask 0x20 in byte 1 of the
                    // row.
                    if (luma < 128) out[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
