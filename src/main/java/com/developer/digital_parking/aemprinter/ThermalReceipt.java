/*
 * Work is split into two passes. lines turns the bean into styled, unwrapped Line records; preview
 * wraps them to the paper width, sums their heights to size the bitmap, then draws them. One Paint
 * is restyled for each line, and the same style must be applied before both measuring and drawing,
 * or the wrap would not match the output. text exposes the unwrapped strings without drawing.
 */
package com.developer.digital_parking.aemprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.developer.digital_parking.model.MonthlyPassPrintData;
import com.developer.digital_parking.ui.ParkingUi;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a parking slip from a PrintDataBean as a white thermal-paper bitmap (384 px wide for 58 mm,
 * 576 px for 80 mm). The preview is what gets printed.
 */
public final class ThermalReceipt {
    /**
     * NORMAL is regular 22 px text, BOLD is bold 22 px, LARGE is bold 34 px; see style and
     * lineHeight.
     */
    private static final int NORMAL = 0, BOLD = 1, LARGE = 2;
    /**
     * Left and right margin; on 384 px paper, text wraps at 384 - 24 = 360 px.
     */
    private static final float MARGIN = 12f;

    private ThermalReceipt() {
    }

    /** A new bitmap on every call; the caller recycles it. */
    public static Bitmap preview(PrintDataBean data, int widthPx) {
        List<Line> lines = lines(data);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        List<Line> wrapped = new ArrayList<>();
        for (Line line : lines) {
            style(paint, line.style);
            String rest = line.text;
            // Blank lines are kept unwrapped so they still take a 30 px row as a spacer.
            if (rest.isEmpty()) { wrapped.add(line); continue; }
            while (!rest.isEmpty()) {
                // At least one character goes into each piece, so a glyph wider than the usable
                // width cannot stall the loop.
                int count = Math.max(1, paint.breakText(rest, true, widthPx - 2 * MARGIN, null));
                if (count < rest.length()) {
                    // Breaks at the last space that fits, when there is one.
                    int space = rest.lastIndexOf(' ', count);
                    // space > 0 skips a space at index 0, which would yield an empty piece.
                    // Keeping the space inside count lets trim remove it from both pieces.
                    if (space > 0) count = space + 1;
                }
                wrapped.add(new Line(rest.substring(0, count).trim(), line.style, line.center));
                // Trimming here can empty rest, which ends the loop without adding a blank piece.
                rest = rest.substring(count).trim();
            }
        }
        int height = 16;
        for (Line line : wrapped) height += lineHeight(line.style);
        // Height is 16 px of top padding, the rows, then a 48 px bottom feed; ten normal rows and
        // one large give 16 + 300 + 44 + 48 = 408 px.
        height += 48;
        Bitmap bitmap = Bitmap.createBitmap(widthPx, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float y = 16;
        for (Line line : wrapped) {
            style(paint, line.style);
            // y advances first, so each baseline sits 8 px above the bottom of its row.
            y += lineHeight(line.style);
            // Centering is clamped to the margin, so a line as wide as the paper starts at 12 px.
            float x = line.center ? Math.max(MARGIN, (widthPx - paint.measureText(line.text)) / 2f) : MARGIN;
            canvas.drawText(line.text, x, y - 8, paint);
        }
        return bitmap;
    }

    /** The slip's text, line by line, before wrapping to the paper width. */
    static List<String> text(PrintDataBean data) {
        List<String> out = new ArrayList<>();
        for (Line line : lines(data)) out.add(line.text);
        return out;
    }

    private static List<Line> lines(PrintDataBean data) {
        List<Line> out = new ArrayList<>();
        List<ReceiptText.Row> rows = ReceiptText.rows(data.getDetailsLogdata());
        String passNumber = SlipIdentity.passNumber(data.getPassId());
        MonthlyPassPrintData pass = data.getPassData();
        String type = ReceiptText.displayType(data.getSelectedBookingType(), data.getQrType(),
                data.getTotalAmount(), !passNumber.isEmpty() || pass != null);
        String title = SlipIdentity.title(type, data.getQrType());

        out.add(new Line("VEHICLEPE", BOLD, true));
        String parking = ReceiptText.clean(ParkingUi.parking());
        if (!parking.isEmpty()) out.add(new Line(parking, NORMAL, true));
        out.add(new Line(SlipIdentity.phase(data.getStatus()), BOLD, true));
        if (!title.isEmpty()) out.add(new Line(title, BOLD, true));
        // An empty line used as a spacer before the vehicle number.
        out.add(new Line("", NORMAL, false));
        out.add(new Line(ReceiptText.clean(data.getVehicleNo()), LARGE, true));
        // Skipped when the details already carry a Vehicle type value, so entry slips show the
        // type only once.
        if (ReceiptText.first(rows, "Vehicle type").isEmpty() && !ReceiptText.clean(data.getVehicleType()).isEmpty())
            out.add(new Line("Vehicle type: " + ReceiptText.clean(data.getVehicleType()), NORMAL, false));
        if (ReceiptText.first(rows, "Serial no.").isEmpty())
            out.add(new Line("Serial no.: " + ReceiptText.serial(data.getSerialNumber()), NORMAL, false));
        if (!passNumber.isEmpty()) out.add(new Line("Pass no.: " + passNumber, NORMAL, false));
        for (ReceiptText.Row row : rows)
            out.add(new Line(row.label.isEmpty() ? row.value : row.label + ": " + row.value, NORMAL, false));
        if (pass != null) {
            out.add(new Line("Valid from: " + ReceiptText.date(ReceiptText.clean(pass.getFromDate())), NORMAL, false));
            out.add(new Line("Valid to: " + ReceiptText.date(ReceiptText.clean(pass.getToDate())), NORMAL, false));
            out.add(new Line("Pass amount: " + ReceiptText.money(pass.getPassAmount()), NORMAL, false));
            out.add(new Line("Payment: " + ReceiptText.clean(pass.getPaymentType()), NORMAL, false));
        }
        out.add(new Line("Total: " + ReceiptText.money(data.getTotalAmount()), BOLD, false));
        out.add(new Line("------------------------", NORMAL, true));
        String note = ReceiptText.clean(data.getNote());
        if (!note.isEmpty()) out.add(new Line(note, NORMAL, false));
        return out;
    }

    private static void style(Paint paint, int style) {
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, style == NORMAL ? Typeface.NORMAL : Typeface.BOLD));
        paint.setTextSize(style == LARGE ? 34f : 22f);
    }

    private static int lineHeight(int style) {
        return style == LARGE ? 44 : 30;
    }

    private static final class Line {
        final String text;
        final int style;
        final boolean center;

        Line(String text, int style, boolean center) {
            // Null text becomes empty, so wrapping and the isEmpty checks never see null.
            this.text = text == null ? "" : text;
            this.style = style;
            this.center = center;
        }
    }
}
