/*
 * Shows a thermal-receipt preview for either a booking passed as a Parcelable extra or a payment
 * record passed as a JSON string, and lets the user print it or save it as a one-page PDF.
 * onCreate reads the paper-width preference, fills a PrintDataBean from whichever extra is
 * present, wires the two buttons and calls render, which turns the bean into the bitmap field.
 * That bitmap is the shared state: the PDF export in onActivityResult scales it onto a page sized
 * from the same width, and onDestroy recycles it. A missing or unparseable record closes the
 * activity before any button is added.
 */
package com.developer.digital_parking.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.digital_parking.aemprinter.PrintDataBean;
import com.developer.digital_parking.aemprinter.PrinterPrintUtil;
import com.developer.digital_parking.aemprinter.ReceiptText;
import com.developer.digital_parking.aemprinter.ThermalReceipt;
import com.developer.digital_parking.model.VehicleHistryModel;
import com.developer.digital_parking.ui.ParkingUi;
import com.developer.digital_parking.util.PrefManager;

import java.io.OutputStream;

import org.json.JSONObject;

public class ReceiptPreviewActivity extends AppCompatActivity {
    private PrintDataBean data;
    private Bitmap bitmap;
    private ImageView image;
    /**
     * Paper width in millimetres, only ever 58 or 80; it sets both the preview pixel width and the
     * PDF page width.
     */
    private int width = 58;

    /**
     * The record travels as a string because an Intent extra can't hold a JSONObject; onCreate
     * parses it back.
     */
    public static Intent forRecord(Context context, JSONObject record) {
        return new Intent(context, ReceiptPreviewActivity.class).putExtra("record", record.toString());
    }

    public static Intent forBooking(Context context, VehicleHistryModel.ResponseBean.VehicleHistoryBean booking) {
        return new Intent(context, ReceiptPreviewActivity.class).putExtra("booking", booking);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = ParkingUi.page(this, "Parking receipt", "");
        String paperWidth = PrefManager.getString("thermal_paper_width");
        // Any stored value other than exactly "80", including null, falls back to 58 mm.
        width = "80".equals(paperWidth) ? 80 : 58;
        page.addView(ParkingUi.text(this, "Paper: " + width + " mm · From Printer Settings", 14, true));
        image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setContentDescription("Parking receipt preview");
        LinearLayout card = ParkingUi.card(this, page, false);
        card.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        data = new PrintDataBean();
        data.setContext(this);
        // Default status: the record branch overwrites it from vehicle_status, while the booking
        // branch keeps out.
        data.setStatus("out");
        VehicleHistryModel.ResponseBean.VehicleHistoryBean booking = getIntent().getParcelableExtra("booking");
        // A booking extra takes priority over a record extra when both are present.
        if (booking != null) {
            data.setSerialNumber(ReceiptText.serial(booking.getSerial_number()));
            data.setVehicleNo(booking.getVehicle_number());
            data.setVehicleType(booking.getVehicle_type());
            data.setSelectedBookingType(booking.getParking_type());
            data.setQrType(booking.getQr_type());
            data.setPassId(booking.getPass_id());
            data.setTotalAmount(String.valueOf(booking.getTotal_parking_price()));
            data.setDetailsLogdata("Booking ID:- " + booking.getId() + "\nVehicle type:- " + booking.getVehicle_type() + "\nIn Time:- " + booking.getVehicle_in_date_time() + "\nOut Time:- " + (booking.getVehicle_out_date_time() == null ? "Not completed" : booking.getVehicle_out_date_time()) + "\nTotal Time:- " + booking.getTotalTime() + "\nAdv. Amt.:- " + booking.getAdvance_amount() + "\nDue Amt.:- " + booking.getDue_parking_price());
            // A booking still marked In gets a note that no payment is confirmed; any other status
            // is treated as a reprint.
            data.setNote("In".equalsIgnoreCase(booking.getVehicle_status()) ? "PREVIEW · Vehicle OUT has not been completed. Payment has not been confirmed by this preview." : "Reprint · Refer to recorded payment status.");
        } else try {
            JSONObject record = new JSONObject(getIntent().getStringExtra("record"));
            data.setSerialNumber(ReceiptText.serial(record.optString("serial_number")));
            // Only a case-insensitive In maps to in; anything else, including a missing field
            // (optString gives ""), maps to out.
            data.setStatus("In".equalsIgnoreCase(record.optString("vehicle_status")) ? "in" : "out");
            data.setVehicleNo(record.optString("vehicle_number"));
            data.setVehicleType(record.optString("vehicle_type"));
            data.setSelectedBookingType(record.optString("parking_type"));
            data.setTotalAmount(record.optString("amount"));
            data.setDetailsLogdata("Booking ID:- " + record.optString("booking_id") + "\nVehicle type:- " + record.optString("vehicle_type") + "\nIn Time:- " + ParkingPaymentsActivity.time(record.optString("vehicle_in_date_time")) + "\nOut Time:- " + ParkingPaymentsActivity.time(record.optString("vehicle_out_date_time")) + "\nTotal Time:- " + ReceiptText.stay(record.optString("vehicle_in_date_time"), record.optString("vehicle_out_date_time"), "", 0, 0, 0) + "\nMethod:- " + record.optString("payment_type") + "\nReceipt Amt.:- " + record.optString("amount") + "\nStatus:- " + record.optString("status"));
            data.setNote("Receipt #" + record.optString("id") + " · Helpline +91 5550100000");
        } catch (Exception e) {
            // Reached when the record extra is absent or not valid JSON; returning here means the
            // buttons and render are never set up.
            finish();
            return;
        }

        ParkingUi.button(this, page, "Print slip", false, () -> new PrinterPrintUtil(data).startPrinting());
        // Request code 84 lets onActivityResult recognise the document picker's result.
        ParkingUi.button(this, page, "Save PDF", true, () -> startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf").putExtra(Intent.EXTRA_TITLE, "VehiclePe-parking-receipt.pdf"), 84));
        render();
    }

    private void render() {
        if (data == null) return;
        try {
            int px = (width == 80 ? 576 : 384);
            Bitmap preview = ThermalReceipt.preview(data, px);
            image.setImageBitmap(preview);
            // The new bitmap is shown before the old one is recycled, so the ImageView never holds
            // a recycled bitmap.
            if (bitmap != null) bitmap.recycle();
            bitmap = preview;
        } catch (Exception e) {
            Toast.makeText(this, "Receipt could not be prepared.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Nothing happens unless the picker returned a URI and a preview exists, so after a failed
        // render Save PDF writes nothing.
        if (requestCode == 84 && resultCode == RESULT_OK && result != null && result.getData() != null && bitmap != null) {
            PdfDocument doc = new PdfDocument();
            try (OutputStream out = getContentResolver().openOutputStream(result.getData())) {
                // Millimetres to PDF points at 72 points per 25.4 mm: 58 mm gives 164 points, 80
                // mm gives 227.
                int pdfWidth = Math.round(width * 72f / 25.4f);
                // Keeps the bitmap's aspect ratio; a 384 x 1200 bitmap on 58 mm paper gives 1200 *
                // 164 / 384 = 512.5, rounded to 513.
                int pdfHeight = Math.round((float) bitmap.getHeight() * pdfWidth / bitmap.getWidth());
                PdfDocument.Page pdfPage = doc.startPage(new PdfDocument.PageInfo.Builder(pdfWidth, pdfHeight, 1).create());
                // A null source rect draws the whole bitmap, scaled into the page with bitmap
                // filtering.
                pdfPage.getCanvas().drawBitmap(bitmap, null, new Rect(0, 0, pdfWidth, pdfHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
                doc.finishPage(pdfPage);
                doc.writeTo(out);
                Toast.makeText(this, "PDF saved", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(this, "Could not save PDF. Please try again.", Toast.LENGTH_LONG).show();
            } finally {
                // Closed in finally so the document is released even when opening or writing the
                // stream throws.
                doc.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the last preview; render recycles earlier ones as it replaces them.
        if (bitmap != null) bitmap.recycle();
        super.onDestroy();
    }
}
