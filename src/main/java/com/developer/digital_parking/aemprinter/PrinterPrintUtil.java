/*
 * Each print renders the whole slip once into a bitmap and then lets PrintUtil pull it page by
 * page. The anonymous PageSource cuts a 192-row slice and encodes it with Utils each time render
 * is called. The static helpers build an entry PrintDataBean through entry and then take the same
 * startPrinting path. The Bluetooth link is the shared MyApplication.mBluetoothService. The slip
 * bitmap lives until the completion callback recycles it, so no page may be rendered after that
 * callback.
 */
package com.developer.digital_parking.aemprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.developer.digital_parking.model.FareInfoModel;
import com.developer.digital_parking.model.MonthlyPassPrintData;
import com.developer.digital_parking.transaction.ApiUrls;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;
import com.hoin.btsdk.BluetoothService;


/**
 * Prints a slip on the connected Bluetooth printer: the ThermalReceipt preview at the paper width
 * chosen in Printer Settings, sent in slices of 192 pixel rows.
 */
public class PrinterPrintUtil {
    /**
     * Rows per page; a 500-row slip gives (500 + 191) / 192 = 3 pages of 192, 192 and 116 rows.
     */
    private static final int SLICE_ROWS = 192;
    private final PrintDataBean data;

    public PrinterPrintUtil(PrintDataBean data) {
        this.data = data;
    }

    /** True while the printer chosen in Printer Settings is connected. */
    public static boolean connected(Context context) {
        BluetoothService printer = MyApplication.mBluetoothService;
        // All three are needed: a service object, the application's disconnected flag unset, and
        // the service in STATE_CONNECTED. The cast means the application class must be
        // MyApplication.
        return printer != null && !((MyApplication) context.getApplicationContext()).disconnected
                && printer.getState() == BluetoothService.STATE_CONNECTED;
    }

    /**
     * Refuses with a message when no printer is connected; otherwise sends the slip and reports
     * the outcome.
     */
    public void startPrinting() {
        Context context = data.getContext();
        BluetoothService printer = MyApplication.mBluetoothService;
        // Checked before any drawing, so a refused print allocates no bitmap.
        if (!connected(context)) {
            Toast.makeText(context, "Connect the printer in Printer Settings, then print again.", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the stored value "80" selects 80 mm (576 px); anything else gives 58 mm (384 px).
        int px = "80".equals(PrefManager.getString("thermal_paper_width")) ? 576 : 384;
        // Owned here and freed only in the completion callback, since render keeps reading from it
        // until printing ends.
        Bitmap slip = ThermalReceipt.preview(data, px);
        new PrintUtil(printer).printPages(new PrintUtil.PageSource() {
            @Override
            public int count() {
                // Ceiling division, so a partial last slice still counts as a page.
                return (slip.getHeight() + SLICE_ROWS - 1) / SLICE_ROWS;
            }

            @Override
            public byte[] render(int page) {
                int offset = page * SLICE_ROWS;
                // The last slice takes only the rows left: page 2 of a 500-row slip starts at row
                // 384 and is min(192, 116) = 116 rows tall.
                Bitmap slice = Bitmap.createBitmap(slip, 0, offset, slip.getWidth(),
                        Math.min(SLICE_ROWS, slip.getHeight() - offset));
                try {
                    byte[] image = Utils.decodeBitmap(slice);
                    // Utils.decodeBitmap reports failure as null; this turns it into an exception
                    // thrown out of render.
                    if (image == null) throw new IllegalStateException("Could not prepare slip");
                    return image;
                } finally {
                    // createBitmap may return the source itself; recycling in that case would
                    // destroy the slip that later pages and the callback still use.
                    if (slice != slip) slice.recycle();
                }
            }
        }, success -> {
            // Runs when printing ends, on success or failure. The failure text warns about
            // duplicates because earlier slices may already be on paper.
            slip.recycle();
            Toast.makeText(context, success ? "Slip sent to printer."
                    : "Printing interrupted. Check the paper before retrying to avoid duplicates.", Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Prints the entry ticket of a pass holder just booked IN. The second and third arguments are
     * unused (callers pass null), and so are the fares.
     */
    public static void inPrintVehicleInMonthlyPass(Context context, Object unused1, Object unused2,
                                                   String baseFare, String price, String mobile,
                                                   String vehicleNo, String vehicleType,
                                                   FareInfoModel.RequestBean.fares_info fares,
                                                   String bookingId, String serialNo, String note,
                                                   MonthlyPassPrintData pass) {
        // entry sets status "in", the serial, the total and the details rows; only the booking
        // type and pass data differ on this path.
        PrintDataBean bean = entry(context, baseFare, price, mobile, vehicleNo, vehicleType, bookingId, serialNo, note);
        bean.setSelectedBookingType("Vehicle Pass");
        bean.setPassData(pass);
        new PrinterPrintUtil(bean).startPrinting();
    }

    /**
     * Prints the entry slip with the advance collected at vehicle IN. Arguments 2, 3, 13, 15 and 16
     * are unused (callers pass null or ""), and so are the fares.
     */
    public static void inPrintVehicleOutSlipAdv(Context context, Object unused1, Object unused2,
                                                String baseFare, String price, String mobile,
                                                String vehicleNo, String vehicleType,
                                                FareInfoModel.RequestBean.fares_info fares,
                                                String bookingId, String serialNo, String note,
                                                String unused13, String parkingType,
                                                Object unused15, Object unused16) {
        PrintDataBean bean = entry(context, baseFare, price, mobile, vehicleNo, vehicleType, bookingId, serialNo, note);
        // The caller's parking type becomes the booking type that ThermalReceipt shows.
        bean.setSelectedBookingType(parkingType);
        new PrinterPrintUtil(bean).startPrinting();
    }

    /** The entry slip both static paths share; the advance is what was posted as the amount. */
    private static PrintDataBean entry(Context context, String baseFare, String price, String mobile,
                                       String vehicleNo, String vehicleType, String bookingId,
                                       String serialNo, String note) {
        PrintDataBean bean = new PrintDataBean();
        bean.setContext(context);
        bean.setStatus("in");
        bean.setSerialNumber(ReceiptText.serial(serialNo));
        bean.setVehicleNo(vehicleNo);
        bean.setVehicleType(vehicleType);
        // Total is the advance (baseFare), not the fare price, which appears only as a details
        // row.
        bean.setTotalAmount(baseFare);
        // The staff name is empty when no user is stored, so the In By row is dropped.
        String staff = PrefManager.getUser() == null ? "" : PrefManager.getUser().getStaff_name();
        String now = ApiUrls.getCurrentTimeMils();
        StringBuilder details = new StringBuilder();
        // Optional rows appear only when the cleaned value is non-empty, but the raw value is what
        // gets written. The type, time, fare and advance rows are always added.
        if (!ReceiptText.clean(bookingId).isEmpty()) details.append("Booking Id:- ").append(bookingId).append('\n');
        details.append("Vehicle type:- ").append(vehicleType).append('\n');
        if (!ReceiptText.clean(mobile).isEmpty()) details.append("Mobile:- ").append(mobile).append('\n');
        if (!ReceiptText.clean(staff).isEmpty()) details.append("In By:- ").append(staff).append('\n');
        details.append("In Time:- ").append(now).append('\n');
        details.append("Fare Amt.:- ").append(price).append('\n');
        // No newline after the last row.
        details.append("Adv. Amt.:- ").append(baseFare);
        bean.setDetailsLogdata(details.toString());
        bean.setNote(note);
        return bean;
    }
}
