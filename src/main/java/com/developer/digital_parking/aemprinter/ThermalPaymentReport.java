/*
 * Lays out a payment history report as black-on-white bitmaps for 58 or 80 mm thermal paper and
 * turns them into printer bytes. The report lines are split into sections of 52, and preview draws
 * each section under a header that shows the paper size and section number. render converts one
 * whole section. printSource exposes the same sections cut into 192-row chunks, numbered in order
 * across all sections, so that a page loop can print them.
 */
package com.developer.digital_parking.aemprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.developer.digital_parking.ui.PaymentHistoryReport;

import java.util.List;

public final class ThermalPaymentReport {
    private static final int LINES_PER_PAGE = 52;

    private final List<String> lines;
    private final int paper;
    private final int width;

    public ThermalPaymentReport(PaymentHistoryReport report, int paperMm) {
        if (paperMm != 58 && paperMm != 80)
            throw new IllegalArgumentException("Choose 58 or 80 mm paper.");
        paper = paperMm;
        // Bitmap width in pixels is 576 for 80 mm paper and 384 for 58 mm; report.lines is given
        // 46 or 30 for the matching paper.
        width = paper == 80 ? 576 : 384;
        lines = report.lines(paper == 80 ? 46 : 30);
    }

    public int paper() {
        return paper;
    }

    public int count() {
        // Ceiling division with a floor of one, so an empty report still has one section; 105
        // lines give (105 + 51) / 52 = 3.
        return Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }

    public Bitmap preview(int page) {
        if (page < 0 || page >= count())
            throw new IllegalArgumentException("Invalid report section");
        int start = page * LINES_PER_PAGE;
        int end = Math.min(lines.size(), start + LINES_PER_PAGE);
        int rows = end - start;
        // Height is a 56 pixel top band, plus 28 pixels of padding, plus 28 per line; a full
        // 52-line section is 84 + 1456 = 1540 pixels.
        int height = 56 + 28 + rows * 28;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);

        p.setTypeface(Typeface.MONOSPACE);
        p.setTextSize(20f);
        canvas.drawText("VehiclePe / " + paper + " mm / " + (page + 1) + " of " + count(), 12f, 25f, p);
        float y = 55f;
        for (int i = start; i < end; i++, y += 28f) {
            String line = lines.get(i);
            // Bold is chosen by exact heading text, so any other heading text prints in normal
            // weight.
            boolean bold = line.equals("VEHICLEPE") || line.equals("PAYMENT SUMMARY") ||
                    line.endsWith("TYPE SUMMARY") || line.startsWith("TOTAL RECEIVED");
            p.setTypeface(Typeface.create(Typeface.MONOSPACE, bold ? Typeface.BOLD : Typeface.NORMAL));
            canvas.drawText(line, 12f, y, p);
        }

        return bitmap;
    }

    public byte[] render(int page) {
        Bitmap bitmap = preview(page);
        try {
            byte[] image = Utils.decodeBitmap(bitmap);
            if (image == null)
                throw new IllegalStateException("Could not prepare report");
            return image;
        } finally {
            // The bitmap is recycled even when conversion fails, because each call creates a fresh
            // one.
            bitmap.recycle();
        }
    }

    public PrintUtil.PageSource printSource() {
        return new PrintUtil.PageSource() {
            private int height(int section) {
                // Must match the height formula in preview, or chunk counts and slice offsets will
                // drift from the drawn bitmap.
                return 56 + 28 + Math.min(LINES_PER_PAGE, lines.size() - section * LINES_PER_PAGE) * 28;
            }

            // Each report section is sent to the printer in slices of 192 pixel rows.
            public int count() {
                int total = 0;
                for (int section = 0; section < ThermalPaymentReport.this.count(); section++)
                    total += (height(section) + 192 - 1) / 192;
                return total;
            }

            public byte[] render(int chunk) {
                int section = 0;
                int page = chunk;
                // Subtracts each section's chunk count until the index falls inside a section;
                // with a 9-chunk first section, chunk 10 maps to row offset 192 of section 1.
                while (page >= (height(section) + 192 - 1) / 192) {
                    page -= (height(section) + 192 - 1) / 192;
                    section++;
                }

                // The whole section is redrawn for every chunk and recycled afterwards.
                Bitmap preview = preview(section);
                int offset = page * 192;
                Bitmap slice = Bitmap.createBitmap(
                        preview,
                        0,
                        offset,
                        width,
                        Math.min(192, preview.getHeight() - offset)
                );
                try {
                    return Utils.decodeBitmap(slice);
                } finally {
                    // createBitmap can return the source bitmap itself, so the slice is recycled
                    // only when it is a separate bitmap.
                    if (slice != preview) slice.recycle();
                    preview.recycle();
                }
            }
        };
    }
}
