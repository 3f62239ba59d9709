/*
 * Drives the printing screens against a local TestServer seeded with 23 entries before each test.
 * The screens covered are payment history, receipt preview, payment report, vehicle history and
 * printer settings. The screens load over the network, so the tests wait for text to appear
 * instead of asserting straight away. PdfDocumentShadow takes the place of PdfDocument's natives,
 * and BluetoothService.printed() exposes the bytes sent, so saved PDFs and raster headers can be
 * inspected. The static printer field set by connectedPrinter is cleared in stop, along with the
 * server.
 */
package com.developer.digital_parking.ui;

import static com.developer.digital_parking.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.developer.digital_parking.R;
import com.developer.digital_parking.TestServer;
import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.ui.activity.PaymentHistryActivity;
import com.developer.digital_parking.ui.activity.PaymentReportActivity;
import com.developer.digital_parking.ui.activity.ReceiptPreviewActivity;
import com.developer.digital_parking.ui.activity.VehicleHistryActivity;
import com.developer.digital_parking.ui.printer.PrinterSettingsActivity;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;
import com.hoin.btsdk.BluetoothService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = PdfDocumentShadow.class)
public class PrintingScreensTest {
    /**
     * A fresh server per test keeps each test's entries and filters independent.
     */
    private TestServer server;

    /** 23 Direct 4W entries by staff1 today: even ones paid cash (50), odd ones by UPI not yet confirmed. */
    @Before
    public void entries() throws Exception {
        // The entries are made after signing in, so they are all recorded under that staff
        // account.
        server = TestServer.start();
        server.signIn("staff1", "pass123");
        for (int i = 0; i < 23; i++) {
            // Vehicle numbers are distinct, ending 00 to 22. Even entries are cash with no order
            // id, and odd entries are UPI with an order id, which leaves them unconfirmed.
            String entry = new JSONObject().put("vehicle_number", String.format("KA01AB10%02d", i))
                    .put("vehicle_type", "4W").put("amount", "50").put("payment_type", i % 2 == 0 ? "cash" : "upi")
                    .put("zoho_order_id", i % 2 == 0 ? "" : "order-" + i).toString();
            // Each entry must be accepted, or every later count in these tests is off.
            assertEquals(200, RestAdapter.getAdapterKt()
                    .vehicleInNew1(Collections.singletonMap("request", entry)).execute().code());
        }
    }

    @After
    public void stop() {
        MyApplication.mBluetoothService = null;
        server.stop();
    }

    /**
     * Walks the view tree depth first and collects every TextView, including buttons and edit
     * fields, whose text starts with the prefix; an empty prefix matches them all.
     */
    private static List<View> views(View root, String textStart) {
        List<View> out = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(textStart)) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), textStart));
        return out;
    }

    /**
     * Returns the first match or null, so awaitText can poll until the view appears.
     */
    private static TextView view(Activity a, String textStart) {
        List<View> found = views(a.getWindow().getDecorView(), textStart);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** Taps the view labelled exactly so, else the first whose label starts so. */
    private static void tap(Activity a, String textStart) {
        List<View> found = views(a.getWindow().getDecorView(), textStart);
        // An exact label wins, so tapping "In" does not hit another label that merely starts with
        // "In". When nothing matches at all, found.get(0) throws. The looper is run so that the
        // click's posted work finishes before the test continues.
        found.stream().filter(v -> ((TextView) v).getText().toString().equals(textStart)).findFirst().orElse(found.get(0)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitText(Activity a, String textStart) {
        // Polls through TestServer.await until a matching view exists.
        await(() -> view(a, textStart) != null);
    }

    private static BluetoothService connectedPrinter() {
        // PrinterPrintUtil needs both a connected service and a cleared disconnected flag, so both
        // are set here.
        BluetoothService printer = new BluetoothService(RuntimeEnvironment.getApplication(), null);
        printer.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        MyApplication.mBluetoothService = printer;
        MyApplication.getInstance().disconnected = false;
        return printer;
    }

    /** Saves through the document picker's answer and returns what was written. */
    private static byte[] save(Activity a, String button) {
        tap(a, button);
        // The tap must launch a create-document request; answering it with a uri whose output
        // stream is registered makes the activity write the file into out.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The uri is distinct for each button label, so two saves do not share a stream.
        Uri uri = Uri.parse("content://docs/" + button.hashCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(uri, out);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return out.toByteArray();
    }

    private static Intent firstReceipt() {
        // Opens the history, taps the first "View receipt" and returns the intent it started, so
        // ReceiptPreviewActivity opens on a real record.
        Activity history = Robolectric.buildActivity(PaymentHistryActivity.class).setup().get();
        awaitText(history, "23 receipts");
        tap(history, "View receipt");
        return shadowOf(history).getNextStartedActivity();
    }

    @Test
    public void paymentHistoryListsFiltersSearchesAndSwitchesDay() {
        Activity a = Robolectric.buildActivity(PaymentHistryActivity.class).setup().get();
        awaitText(a, "23 receipts · Page 1");
        // The 12 even entries at 50 each give 600. The total matches cash because the 11
        // unconfirmed UPI entries (11 × 50 = 550) appear only as pending.
        await(() -> ((TextView) a.findViewById(R.id.kpi_cash)).getText().toString().equals("₹600.00"));
        assertEquals("₹600.00", ((TextView) a.findViewById(R.id.kpi_total)).getText().toString());
        assertEquals("Pending ₹550.00", ((TextView) a.findViewById(R.id.kpi_pending)).getText().toString());
        // Pages hold 20 receipts, so page 2 shows the remaining 23 − 20 = 3.
        assertEquals(20, views(a.getWindow().getDecorView(), "View receipt").size());
        tap(a, "Next 20");
        awaitText(a, "23 receipts · Page 2");
        assertEquals(3, views(a.getWindow().getDecorView(), "View receipt").size());
        tap(a, "Cash");
        // The even indexes 0 to 22 give 12 cash receipts, and the dashboard UPI button leaves the
        // 11 odd ones.
        awaitText(a, "12 receipts · Page 1");
        a.findViewById(R.id.dashboard_upi).performClick();
        awaitText(a, "11 receipts · Page 1");
        assertNotNull(view(a, "unconfirmed"));
        tap(a, "FASTag");
        // No entry used FASTag.
        awaitText(a, "No matching payments");
        tap(a, "All");
        awaitText(a, "23 receipts");
        ((EditText) views(a.getWindow().getDecorView(), "").stream().filter(v -> v instanceof EditText).findFirst().get()).setText("KA01AB1005");
        tap(a, "Search");
        // The search narrows the list to the single matching vehicle.
        awaitText(a, "1 receipts · Page 1");
        assertNotNull(view(a, "KA01AB1005"));
        // The date button shows today's date; choosing item 1 switches to the previous day, which
        // has no entries.
        tap(a, PaymentHistoryDays.today());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(a, com.developer.digital_parking.ui.activity.ParkingPaymentsActivity.previousDay() + " · Yesterday"));
        awaitText(a, "No matching payments");
    }

    @Test
    public void receiptPreviewPrintsTheSlipAndSavesAPdf() {
        Activity a = Robolectric.buildActivity(ReceiptPreviewActivity.class, firstReceipt()).setup().get();
        // With no saved setting the paper is 58 mm.
        assertNotNull(view(a, "Paper: 58 mm · From Printer Settings"));
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "Parking receipt preview", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageView image = (ImageView) found.get(0);
        // At 58 mm the preview bitmap is 384 dots wide.
        assertEquals(384, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        tap(a, "Print slip");
        // A tap with no printer connected is refused with the same message PrinterPrintUtil gives.
        assertEquals("Connect the printer in Printer Settings, then print again.", ShadowToast.getTextOfLatestToast());
        BluetoothService printer = connectedPrinter();
        tap(a, "Print slip");
        await(() -> "Slip sent to printer.".equals(ShadowToast.getTextOfLatestToast()));
        byte[] printed = printer.printed();
        // Left alignment, then the first raster slice of the 384-dot slip.
        assertEquals(0x1B, printed[0]);
        assertEquals(0x1D, printed[3]);
        assertEquals(48, printed[7]);
        String pdf = new String(save(a, "Save PDF"), StandardCharsets.ISO_8859_1);
        // The slip is saved as a one-page PDF.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 1 ") && pdf.contains("/MediaBox [0 0 164 "));
        assertEquals("PDF saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentSummaryLoadsEveryPageThenPrintsAndSaves() {
        BluetoothService printer = connectedPrinter();
        Activity a;
        // The server answers nothing while its lock is held: the report is still loading and can't be printed.
        synchronized (server.server) {
            a = Robolectric.buildActivity(PaymentReportActivity.class,
                    PaymentReportActivity.forFilter(RuntimeEnvironment.getApplication(), PaymentHistoryDays.today(), "All", "")).setup().get();
            assertNotNull(view(a, "Loading all report records…"));
            assertFalse(view(a, "Print report").isEnabled());
            tap(a, "Print report");
            assertEquals(0, printer.printed().length);
        }
        // Once the lock is released, every page loads and all 23 records are counted.
        awaitText(a, "23 records · Complete report ready");
        assertNotNull(view(a, "Preview section 1 of 1 · Print includes every section"));
        // With no printer, the report screen gives its own message naming its button.
        MyApplication.mBluetoothService = null;
        tap(a, "Print report");
        assertEquals("Connect the printer in Printer Settings, then tap Print report.", ShadowToast.getTextOfLatestToast());
        MyApplication.mBluetoothService = printer;
        tap(a, "Print report");
        awaitText(a, "Report sent to printer.");
        // More than one full 58 mm slice (48 bytes × 192 rows) was sent.
        assertTrue(printer.printed().length > 48 * 192);
        String pdf = new String(save(a, "Save report PDF"), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 1 ") && pdf.contains("/MediaBox [0 0 164 "));
        assertEquals("Report PDF saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleHistoryListsEntriesForTheDateRangeByStatus() {
        Activity a = Robolectric.buildActivity(VehicleHistryActivity.class).setup().get();
        awaitText(a, "23 vehicles · Page 1");
        // All 23 entries are still in, so the In filter keeps them all and the Out filter finds
        // none.
        tap(a, "In");
        awaitText(a, "23 vehicles");
        tap(a, "Out");
        awaitText(a, "No matching vehicles");
        tap(a, "All");
        awaitText(a, "23 vehicles");
        // Ending the range yesterday leaves out today's entries.
        tap(a, "To: ");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.time.LocalDate yesterday = java.time.LocalDate.parse(com.developer.digital_parking.ui.activity.ParkingPaymentsActivity.previousDay());
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(a, "To: " + yesterday));
        awaitText(a, "No matching vehicles");
    }

    @Test
    public void printerSettingsConnectsAPairedPrinterAndSets80mm() {
        // The permission, the enabled adapter and one bonded device are all needed for the
        // settings screen to list the printer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(device).setName("Hoin HOP-E58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Activity a = Robolectric.buildActivity(PrinterSettingsActivity.class).setup().get();
        assertNotNull(view(a, "No printer connected"));
        assertNotNull(view(a, "Hoin HOP-E58"));
        tap(a, "Connect");
        // Connecting stores the service in MyApplication, clears the disconnected flag and saves
        // the device address in Config.
        assertEquals(3, MyApplication.mBluetoothService.getState());
        assertFalse(MyApplication.getInstance().disconnected);
        assertEquals("66:55:44:33:22:11", Config.getPrinterMacAddress(a));
        assertNotNull(view(a, "Printer connected"));
        tap(a, "Use 80 mm paper");
        // The width is saved as the text "80" in preferences, and the receipt and report screens
        // read it from there.
        assertEquals("80", PrefManager.getString("thermal_paper_width"));
        assertNotNull(view(a, "Paper: 80 mm"));
        Activity receipt = Robolectric.buildActivity(ReceiptPreviewActivity.class, firstReceipt()).setup().get();
        assertNotNull(view(receipt, "Paper: 80 mm · From Printer Settings"));
        Activity report = Robolectric.buildActivity(PaymentReportActivity.class,
                PaymentReportActivity.forFilter(a, PaymentHistoryDays.today(), "Cash", "")).setup().get();
        // The Cash filter keeps the 12 even entries.
        awaitText(report, "12 records · Complete report ready");
        assertNotNull(view(report, "Paper: 80 mm · From Printer Settings"));
        tap(report, "Print report");
        awaitText(report, "Report sent to printer.");
        // The first raster slice is 576 dots (72 bytes) wide.
        assertEquals(72, MyApplication.mBluetoothService.printed()[7]);
    }
}
