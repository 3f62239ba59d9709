/*
 * Loads, previews, prints and saves a payments report for one date and payment filter. onCreate
 * checks the permission and the intent extras, keeps copies of the staff id, vendor id and auth
 * token, builds the screen and calls load. load resets all report state and starts loadPage, which
 * fetches one page at a time until PaymentHistoryReport reports complete. A generation counter
 * drops callbacks from replaced loads or a destroyed screen, and sameSession stops the work when
 * the login changes. Only a complete report becomes a ThermalPaymentReport, whose sections feed
 * the preview, Bluetooth printing and writePdf, and print and save both check ready again before
 * they run.
 */
package com.developer.digital_parking.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.digital_parking.aemprinter.PrintUtil;
import com.developer.digital_parking.aemprinter.ThermalPaymentReport;
import com.developer.digital_parking.ui.ParkingRecords;
import com.developer.digital_parking.ui.ParkingUi;
import com.developer.digital_parking.ui.PaymentHistoryDays;
import com.developer.digital_parking.ui.PaymentHistoryReport;
import com.developer.digital_parking.ui.printer.PrinterSettingsActivity;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;
import com.developer.digital_parking.util.StaffPermissions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

public class PaymentReportActivity extends AppCompatActivity {
    /**
     * One fetcher serves every load; load and onDestroy cancel it so an earlier request cannot
     * keep running beside a new one.
     */
    private final ParkingRecords records = new ParkingRecords();
    private PaymentHistoryReport report;
    private ThermalPaymentReport thermal;
    private ImageView preview;
    private TextView paperLabel;
    private TextView status;
    private TextView section;
    private Button print;
    private Button save;
    private Button previous;
    private Button next;
    private Button reload;
    private Bitmap bitmap;
    /**
     * Zero-based index of the section on screen; it goes back to 0 on each load and whenever the
     * paper width changes.
     */
    private int previewPage;
    /**
     * Rises on every load and in onDestroy; each request keeps the value it started with, and
     * callbacks that see a different value do nothing.
     */
    private int generation;
    /**
     * True from the start of a print job until its callback, which keeps load, ready and the
     * buttons from replacing or reusing the report mid-print.
     */
    private boolean printing;
    private String date;
    private String filter;
    private String search;
    /**
     * staff, vendor and token are taken once in onCreate; sameSession compares the live login
     * against them.
     */
    private String staff;
    private String vendor;
    private String token;

    /**
     * onCreate finishes at once unless date has four-two-two digits and filter is exactly All,
     * Cash, UPI or FASTag; a null search becomes an empty string.
     */
    public static Intent forFilter(Context context, String date,
                                   String filter, String search) {
        return new Intent(context, PaymentReportActivity.class)
                .putExtra("date", date)
                .putExtra("filter", filter)
                .putExtra("search", search);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (!StaffPermissions.require(this, "payment_summary")) {
            finish();
            return;
        }
        date = getIntent().getStringExtra("date");
        filter = getIntent().getStringExtra("filter");
        search = getIntent().getStringExtra("search");
        // The pattern only checks the shape of the date; PaymentHistoryDays.allowed below decides
        // whether that day may be shown.
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")
                || !Arrays.asList("All", "Cash", "UPI", "FASTag").contains(filter)) {
            finish();
            return;
        }
        if (!PaymentHistoryDays.allowed(date)) {
            Toast.makeText(this,
                    "Choose Today or Yesterday for payment history.",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (search == null) {
            search = "";
        }
        staff = PrefManager.getUser().getStaff_id();
        vendor = PrefManager.getUser().getVendor_details().getId();
        token = PrefManager.getAuthToken();
        LinearLayout page = ParkingUi.page(this, "Payment summary",
                date + " · " + filter + " · Your staff account");
        paperLabel = ParkingUi.text(this, "", 14, true);
        page.addView(paperLabel);
        status = ParkingUi.text(this, "Loading all report records…", 14, false);
        page.addView(status);
        print = ParkingUi.button(this, page, "Print report", false,
                this::printReport);
        // Opens the system file picker for a new PDF; request code 86 must match the check in
        // onActivityResult, where the file is actually written.
        save = ParkingUi.button(this, page, "Save report PDF", true, () -> {
            if (!ready()) {
                return;
            }
            startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/pdf")
                    .putExtra(Intent.EXTRA_TITLE,
                            "VehiclePe-payments-" + date + ".pdf"), 86);
        });
        ParkingUi.button(this, page, "Printer settings", true,
                () -> startActivity(new Intent(this,
                        PrinterSettingsActivity.class)));
        section = ParkingUi.text(this, "", 13, false);
        page.addView(section);
        preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setContentDescription("Payment report print preview");
        page.addView(preview, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // previewPage can step outside the sections only if the button is enabled, and render
        // enables previous and next only when that neighbour exists.
        previous = ParkingUi.button(this, page,
                "Previous preview section", true, () -> {
                    previewPage--;
                    render();
                });
        next = ParkingUi.button(this, page, "Next preview section", true,
                () -> {
                    previewPage++;
                    render();
                });
        reload = ParkingUi.button(this, page, "Reload report", true,
                this::load);
        load();
    }

    /**
     * One page request goes through this protected method, so a subclass can supply pages without
     * the shared records fetcher.
     */
    protected void loadReportPage(JSONObject params,
                                  ParkingRecords.Result callback) {
        records.load(params, callback);
    }

    /**
     * True only while the permission still holds and the token, staff id and vendor id equal the
     * values from onCreate; any exception while reading them counts as a changed session.
     */
    private boolean sameSession() {
        try {
            return StaffPermissions.allows("payment_summary")
                    && Objects.equals(token, PrefManager.getAuthToken())
                    && staff.equals(PrefManager.getUser().getStaff_id())
                    && vendor.equals(PrefManager.getUser().getVendor_details().getId());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Print and save need a complete report, no job in progress, the same login and a date that is
     * still allowed.
     */
    private boolean ready() {
        return !printing && report != null && report.complete()
                && sameSession() && PaymentHistoryDays.allowed(date);
    }

    private int paper() {
        // Only the stored text "80" selects 80 mm; a missing or any other value gives 58 mm.
        return "80".equals(PrefManager.getString("thermal_paper_width"))
                ? 80 : 58;
    }

    private void load() {
        if (printing) {
            return;
        }
        // Raising the generation before cancelling means a late callback from the old load is
        // ignored, even if cancel does not stop it.
        int requestGeneration = ++generation;
        records.cancel();
        String user = PrefManager.getUser().getStaff_name();
        // The header names the staff as "name (#id)", for example name N with id 12 gives "N
        // (#12)", or the bare id when the name is null or blank.
        report = new PaymentHistoryReport(ParkingUi.parking(),
                user == null || user.trim().isEmpty()
                        ? staff : user + " (#" + staff + ")",
                date, filter, search);
        thermal = null;
        previewPage = 0;
        print.setEnabled(false);
        save.setEnabled(false);
        previous.setEnabled(false);
        next.setEnabled(false);
        preview.setImageDrawable(null);
        status.setText("Loading all report records…");
        section.setText("");
        loadPage(requestGeneration);
    }

    /**
     * Requests the page the report asks for next, checking the session before every page and not
     * only at the start.
     */
    private void loadPage(int requestGeneration) {
        if (!sameSession()) {
            failed("Session changed. Open Payment History again.");
            return;
        }
        try {
            JSONObject params = new JSONObject()
                    .put("kind", "payments").put("date", date)
                    .put("filter", filter).put("search", search)
                    .put("page", report.nextPage());
            loadReportPage(params, new ParkingRecords.Result() {
                @Override
                public void loaded(JSONObject response) {
                    // A callback for an older load, or one arriving while the screen closes, must
                    // not touch the new report.
                    if (requestGeneration != generation || isFinishing()) {
                        return;
                    }
                    if (!sameSession()) {
                        failed("Session changed. Open Payment History again.");
                        return;
                    }
                    try {
                        // append may throw on a bad response; the catch below turns that into a
                        // failed report with the exception text.
                        report.append(response);
                        status.setText(report.count() + " records loaded…");
                        if (report.complete()) {
                            status.setText(report.count()
                                    + " records · Complete report ready");
                            render();
                        } else {
                            // The next page is posted to the main thread instead of called
                            // directly, and the generation is checked again because Reload or
                            // onDestroy may run before it.
                            preview.post(() -> {
                                if (requestGeneration == generation
                                        && !isFinishing()) {
                                    loadPage(requestGeneration);
                                }
                            });
                        }
                    } catch (Exception e) {
                        failed(e.getMessage() == null
                                ? "Report could not be prepared. Tap Reload report."
                                : e.getMessage());
                    }
                }

                @Override
                public void failed(String error) {
                    // Errors from replaced requests are dropped so they cannot erase a newer
                    // report.
                    if (requestGeneration == generation) {
                        PaymentReportActivity.this.failed(error);
                    }
                }
            });
        } catch (Exception e) {
            failed("Report could not be loaded. Tap Reload report.");
        }
    }

    /**
     * Drops the partial report so neither print nor save can use it; Reload is the only way back
     * to a report.
     */
    private void failed(String error) {
        report = null;
        thermal = null;
        print.setEnabled(false);
        save.setEnabled(false);
        status.setText(error + " No partial report will be printed.");
    }

    /**
     * The paper label updates even without a report, so onResume shows a width changed in Printer
     * settings.
     */
    private void render() {
        paperLabel.setText("Paper: " + paper() + " mm · From Printer Settings");
        if (report == null || !report.complete()) {
            return;
        }
        // A new width rebuilds the thermal layout and returns to section 0, since the section
        // count can differ between 58 and 80 mm.
        if (thermal == null || thermal.paper() != paper()) {
            thermal = new ThermalPaymentReport(report, paper());
            previewPage = 0;
        }
        Bitmap page = thermal.preview(previewPage);
        preview.setImageBitmap(page);
        // The old bitmap is recycled only after the ImageView shows the new one, so the view never
        // draws a recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = page;
        section.setText("Preview section " + (previewPage + 1) + " of "
                + thermal.count() + " · Print includes every section");
        previous.setEnabled(previewPage > 0);
        next.setEnabled(previewPage + 1 < thermal.count());
        print.setEnabled(ready());
        save.setEnabled(ready());
    }

    private void printReport() {
        if (!ready()) {
            return;
        }
        // Needs both a Bluetooth service and the application not marked disconnected; otherwise
        // nothing is sent and the buttons stay as they are.
        if (MyApplication.mBluetoothService == null
                || ((MyApplication) getApplication()).disconnected) {
            Toast.makeText(this, "Connect the printer in Printer Settings, then tap Print report.", Toast.LENGTH_LONG).show();
            return;
        }
        // Rendering first makes thermal match the current paper width before its print source is
        // taken.
        render();
        printing = true;
        print.setEnabled(false);
        save.setEnabled(false);
        reload.setEnabled(false);
        status.setText("Sending complete report to printer…");
        new PrintUtil(MyApplication.mBluetoothService).printPages(
                thermal.printSource(), complete -> {
                    // After onDestroy the views are gone, so a late print result is ignored.
                    if (isDestroyed()) {
                        return;
                    }
                    printing = false;
                    reload.setEnabled(true);
                    status.setText(complete
                            ? "Report sent to printer. Check the printed copy."
                            : "Printing interrupted. Check the paper before retrying to avoid duplicates.");
                    // With printing false again, render lets ready enable print and save once
                    // more.
                    render();
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paperLabel is null when onCreate finished early, and render would fail on the missing
        // views.
        if (paperLabel != null) {
            render();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // ready is checked again because the session, the date or the printing state may have
        // changed while the picker was open.
        if (request != 86 || result != RESULT_OK
                || data == null || data.getData() == null || !ready()) {
            return;
        }
        render();
        // try-with-resources closes the stream even when writing fails; any error shows the retry
        // toast.
        try (OutputStream output = getContentResolver()
                .openOutputStream(data.getData())) {
            writePdf(thermal, output);
            Toast.makeText(this, "Report PDF saved",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Could not save report PDF. Please retry.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes one PDF page per thermal section. Width in points is paper mm × 72 / 25.4, so 58 mm
     * gives 164 and 80 mm gives 227. Height keeps the bitmap's aspect ratio, so a 384 × 1000
     * bitmap at 58 mm gives 1000 × 164 / 384 ≈ 427, and page numbers start at 1.
     */
    public static void writePdf(ThermalPaymentReport report,
                                OutputStream output) throws IOException {
        PdfDocument document = new PdfDocument();
        try {
            for (int section = 0; section < report.count(); section++) {
                Bitmap page = report.preview(section);
                try {
                    int width = Math.round(report.paper() * 72f / 25.4f);
                    int height = Math.round(page.getHeight() * width
                            / (float) page.getWidth());
                    PdfDocument.Page pdfPage = document.startPage(
                            new PdfDocument.PageInfo.Builder(width, height,
                                    section + 1).create());
                    pdfPage.getCanvas().drawBitmap(page, null,
                            new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
                    document.finishPage(pdfPage);
                } finally {
                    // Each section bitmap is made only for the PDF and is recycled even if drawing
                    // fails; the document itself is closed in the outer finally.
                    page.recycle();
                }
            }
            document.writeTo(output);
        } finally {
            document.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Raising the generation makes every pending page callback return without touching the
        // views.
        generation++;
        records.cancel();
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
