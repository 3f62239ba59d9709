/*
 * Checks the thermal printing rules end to end without a real printer. A complete
 * PaymentHistoryReport is cut by ThermalPaymentReport into bitmap sections of up to 52 text lines,
 * and each section is sent as ESC/POS raster images of at most 192 rows. ThermalReceipt builds
 * slip text from a PrintDataBean through ReceiptText and SlipIdentity. PrinterPrintUtil refuses to
 * print unless a printer is connected. The tests run under Robolectric with native graphics, so
 * bitmaps have real pixel sizes. The static MyApplication.mBluetoothService is shared by every
 * test, so it is cleared after each one.
 */
package com.developer.digital_parking.aemprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.developer.digital_parking.model.MonthlyPassPrintData;
import com.developer.digital_parking.ui.PaymentHistoryReport;
import com.developer.digital_parking.util.MyApplication;
import com.hoin.btsdk.BluetoothService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingRulesTest {
    @After
    public void dropPrinter() {
        // The printer field is static and outlives a test; clearing it stops one test's connected
        // printer from turning another test's refusal case into a print.
        MyApplication.mBluetoothService = null;
    }

    /** A complete report of n receipts, each with its own vehicle type, so the summary runs long. */
    private static PaymentHistoryReport report(int n) throws Exception {
        PaymentHistoryReport report = new PaymentHistoryReport("Lot A", "Asha (#7)", "2026-01-02", "All", "");
        // Records arrive 20 to a page, as the server pages them; the page == 0 clause still sends
        // one empty page when n is 0, so the report can become complete. With n = 60 the loop
        // sends pages 0, 1 and 2.
        for (int page = 0; page * 20 < n || page == 0; page++) {
            JSONArray records = new JSONArray();
            // The last page gets only the remainder: with n = 45, page 2 covers records 40 to 44.
            for (int i = page * 20; i < Math.min(n, page * 20 + 20); i++)
                records.put(new JSONObject().put("id", "r" + i).put("booking_id", "b" + i).put("amount", "10.50")
                        .put("vehicle_type", String.format("T%02d", i)).put("payment_type", "cash").put("status", "paid"));
            // more stays true while records remain after this page: with n = 60 it is true for
            // pages 0 and 1, and false for page 2 because 3 * 20 < 60 fails.
            report.append(new JSONObject().put("page", page).put("total", n).put("records", records)
                    .put("more", (page + 1) * 20 < n));
        }
        return report;
    }

    @Test
    public void reportIsDrawnInSectionsAndSentInSlicesOf192Rows() throws Exception {
        PaymentHistoryReport report = report(60);
        // Only 58 mm and 80 mm paper are accepted, so a width of 70 must throw.
        assertThrows(IllegalArgumentException.class, () -> new ThermalPaymentReport(report, 70));
        for (int paper : new int[]{58, 80}) {
            ThermalPaymentReport thermal = new ThermalPaymentReport(report, paper);
            // The summary is laid out at 46 characters a line on 80 mm paper and 30 on 58 mm, so
            // the expected section count comes from the same layout the printer uses.
            int lines = report.lines(paper == 80 ? 46 : 30).size();
            // Sections hold 52 lines each, rounded up: 120 lines give (120 + 51) / 52 = 3
            // sections, and max(1, …) keeps at least one section when there are no lines.
            assertEquals(Math.max(1, (lines + 51) / 52), thermal.count());
            // Sixty receipts with sixty distinct vehicle types make the summary long enough to
            // need several sections.
            assertTrue(thermal.count() >= 2);
            int expectedChunks = 0;
            int[] heights = new int[thermal.count()];
            for (int s = 0; s < thermal.count(); s++) {
                Bitmap section = thermal.preview(s);
                // The bitmap is 576 dots wide on 80 mm paper and 384 on 58 mm.
                assertEquals(paper == 80 ? 576 : 384, section.getWidth());
                // Each section has a fixed 84-pixel margin plus 28 pixels per line, and the last
                // section holds only the leftover lines: with 120 lines, section 2 has min(52, 16)
                // = 16 lines and 84 + 448 = 532 rows.
                assertEquals(84 + 28 * Math.min(52, lines - 52 * s), section.getHeight());
                heights[s] = section.getHeight();
                // Each section is sliced into 192-row chunks, rounded up: a 532-row section needs
                // (532 + 191) / 192 = 3 chunks.
                expectedChunks += (section.getHeight() + 191) / 192;
                // The preview bitmap is no longer needed once its height is known, so its pixel
                // memory is released.
                section.recycle();
            }
            // Valid section indexes run from 0 to count() - 1, so count() itself must be rejected.
            assertThrows(IllegalArgumentException.class, () -> thermal.preview(thermal.count()));
            PrintUtil.PageSource source = thermal.printSource();
            assertEquals(expectedChunks, source.count());
            // Each chunk is one raster image (GS v 0) of at most 192 rows; a section's slices add up to it.
            int section = 0, rowsInSection = 0;
            for (int c = 0; c < source.count(); c++) {
                byte[] raster = source.render(c);
                assertEquals(0x1D, raster[0]);
                assertEquals(0x76, raster[1]);
                // Bytes 4 and 5 of the GS v 0 header hold the row width in bytes, low byte first,
                // and bytes 6 and 7 hold the number of rows the same way.
                int rowBytes = (raster[4] & 0xFF) | (raster[5] & 0xFF) << 8;
                int rows = (raster[6] & 0xFF) | (raster[7] & 0xFF) << 8;
                // Each byte carries 8 dots, so 576 / 8 = 72 bytes on 80 mm and 384 / 8 = 48 on 58
                // mm.
                assertEquals(paper == 80 ? 72 : 48, rowBytes);
                // Every slice is 192 rows, except the last slice of a section, which takes what
                // remains: a 532-row section slices into 192, 192 and 148 rows.
                assertEquals(Math.min(192, heights[section] - rowsInSection), rows);
                // The 8-byte header is followed by exactly one bit per dot and nothing else.
                assertEquals(8 + rowBytes * rows, raster.length);
                rowsInSection += rows;
                // A section is finished only when its rows add up exactly, which proves that no
                // slice crosses from one section into the next.
                if (rowsInSection == heights[section]) { section++; rowsInSection = 0; }
            }
            // Every section must be consumed by the slices, with none left over and none extra.
            assertEquals(thermal.count(), section);
        }
    }

    /**
     * Builds an exit slip whose details log uses the server's "Label:- value" lines, which
     * ReceiptText parses. The serial number "0" tests the case where no serial is recorded.
     */
    private static PrintDataBean slip(String bookingType, String qrType, String passId, String amount) {
        PrintDataBean data = new PrintDataBean();
        data.setStatus("out");
        data.setVehicleNo("KA01AB1234");
        data.setVehicleType("4W");
        data.setSerialNumber("0");
        data.setSelectedBookingType(bookingType);
        data.setQrType(qrType);
        data.setPassId(passId);
        data.setTotalAmount(amount);
        data.setDetailsLogdata("Booking ID:- 71\nIn Time:- 2026-01-02 09:05:00\nTotal Time:- 2 hours 5 mins\nDue Amt.:- Rs. 1,250.5\nPaid at gate\n\n");
        data.setNote("Thank you");
        return data;
    }

    @Test
    public void receiptTextComesFromTheBeanThroughReceiptTextAndSlipIdentity() {
        // A monthly_pass category with no valid pass number and a cost: the combined label.
        List<String> text = ThermalReceipt.text(slip("Direct", "monthly_pass", "0123", "40"));
        assertTrue(text.contains("EXIT SLIP"));
        assertTrue(text.contains("VEHICLE PASS / DIRECT"));
        assertTrue(text.contains("KA01AB1234"));
        assertTrue(text.contains("Vehicle type: 4W"));
        // A serial of "0" prints as "Not recorded".
        assertTrue(text.contains("Serial no.: Not recorded"));
        assertTrue(text.contains("Booking: 71"));
        // The log's date-time is reprinted as day/month/two-digit year with the time kept.
        assertTrue(text.contains("In: 02/01/26 09:05:00"));
        assertTrue(text.contains("Stay: 0 d 02 h 05 min"));
        // "Rs. 1,250.5" loses its prefix and comma and is printed with INR and two decimals.
        assertTrue(text.contains("Due Amt.: INR 1250.50"));
        assertTrue(text.contains("Paid at gate"));
        assertTrue(text.contains("Total: INR 40.00"));
        assertTrue(text.contains("Thank you"));
        // "0123" has a leading zero, so SlipIdentity does not treat it as a pass number, and no
        // pass line is printed.
        assertFalse(String.join("\n", text).contains("Pass no."));
        // A valid pass number is an active pass: a plain pass slip that shows the number.
        text = ThermalReceipt.text(slip("Direct", "monthly_pass", "42", "40"));
        assertTrue(text.contains("VEHICLE PASS"));
        assertFalse(text.contains("VEHICLE PASS / DIRECT"));
        assertTrue(text.contains("Pass no.: 42"));
        // A free visitor entry; a pass slip carries the pass's validity.
        text = ThermalReceipt.text(slip("Visitor", "", "", "0"));
        assertTrue(text.contains("VISITOR PARKING"));
        // A null qrType and passId must not break the text.
        PrintDataBean pass = slip("Vehicle Pass", null, null, "500");
        pass.setStatus("pass");
        // The pass data supplies the validity and amount lines that are checked below.
        pass.setPassData(new MonthlyPassPrintData("2026-01-02 10:00", "2026-02-01 10:00", "500", "cash"));
        text = ThermalReceipt.text(pass);
        assertTrue(text.contains("PASS RECEIPT"));
        assertTrue(text.contains("VEHICLE PASS"));
        assertTrue(text.contains("Valid to: 2026-02-01 10:00"));
        assertTrue(text.contains("Pass amount: INR 500.00"));
        // The preview is drawn at the requested width.
        Bitmap a = ThermalReceipt.preview(pass, 576), b = ThermalReceipt.preview(pass, 384);
        assertEquals(576, a.getWidth());
        assertEquals(384, b.getWidth());
    }

    @Test
    public void printingIsRefusedWithoutAConnectedPrinter() {
        // A real activity supplies the context PrinterPrintUtil needs to show its toast.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintDataBean data = slip("Direct", "", "", "40");
        data.setContext(activity);
        MyApplication app = (MyApplication) activity.getApplication();
        BluetoothService idle = new BluetoothService(activity, null);
        BluetoothService connected = new BluetoothService(activity, null);
        // This service has had connect called, so the third case differs from the second only in
        // that.
        connected.connect(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // Each case pairs a service with the application's disconnected flag. The cases are: no
        // service; a service that never connected; and a connected service while the application
        // still reports it is disconnected. All three must be refused.
        Object[][] cases = {{null, false}, {idle, false}, {connected, true}};
        for (Object[] c : cases) {
            MyApplication.mBluetoothService = (BluetoothService) c[0];
            app.disconnected = (Boolean) c[1];
            ShadowToast.reset();
            new PrinterPrintUtil(data).startPrinting();
            // The toast is posted to the main looper, so the looper is run before the toast is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Connect the printer in Printer Settings, then print again.", ShadowToast.getTextOfLatestToast());
        }
        // Even the connected service must have received no bytes at all.
        assertEquals(0, connected.printed().length);
    }
}
