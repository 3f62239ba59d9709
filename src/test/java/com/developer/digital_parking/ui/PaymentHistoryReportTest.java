/*
 * Tests PaymentHistoryReport, which takes the server's payment pages in order and lays out a
 * fixed-width text summary once every page has arrived. Each append checks the page before it is
 * kept. lines(width) works only after complete() is true and rejects inconsistent data. The last
 * test checks the PaymentHistoryDays rule on which dates may be requested.
 */
package com.developer.digital_parking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PaymentHistoryReportTest {
    /**
     * Builds one payment record with only the fields the report reads.
     */
    private static JSONObject record(String id, String booking, String type, String amount, String method, String status)
            throws Exception {
        return new JSONObject().put("id", id).put("booking_id", booking).put("vehicle_type", type)
                .put("amount", amount).put("payment_type", method).put("status", status);
    }

    /**
     * Wraps records into one server page with its index, the overall total and the more flag.
     */
    private static JSONObject page(int page, int total, boolean more, JSONObject... records) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject record : records) array.put(record);
        return new JSONObject().put("page", page).put("total", total).put("more", more).put("records", array);
    }

    private static PaymentHistoryReport report() {
        return new PaymentHistoryReport("City Mall Parking", "Ravi", "2026-08-01", "All", "");
    }

    @Test
    public void summaryTotalsLeavePendingReceiptsOut() throws Exception {
        PaymentHistoryReport report = report();
        // The first of three records spread over two pages, so the report is still incomplete
        // afterwards.
        report.append(page(0, 3, true, record("1", "B1", "4w", "50", "cash", "paid"),
                record("2", "B1", "4W", "20.5", "zoho", "paid")));
        assertFalse(report.complete());
        // A summary must not be printed from a partial report.
        assertThrows(IllegalStateException.class, () -> report.lines(32));
        report.append(page(1, 3, false, record("3", "B2", "2W", "30", "UPI", "pending_verification")));
        assertTrue(report.complete());
        List<String> lines = report.lines(32);
        // Receipts are grouped by booking, so the two receipts on B1 make one vehicle and B2 makes
        // the second.
        assertTrue(lines.contains("Total vehicles: 2"));
        assertTrue(lines.contains("Payment receipts: 3"));
        // The vehicle type "4w" is merged into "4W": booking B1 counts once, and 50 + 20.5 gives
        // 70.50. The columns are 14, 5 and 11 characters wide.
        assertTrue(lines.contains(String.format("%-14s %5s %11s", "4W", "1", "70.50")));
        // "zoho" is grouped under UPI: the count of 2 includes the pending UPI receipt, but its 30
        // is left out of the amount.
        assertTrue(lines.contains(String.format("%-14s %5s %11s", "UPI", "2", "20.50")));
        // Payment methods with no receipts are still listed with zeros.
        assertTrue(lines.contains(String.format("%-14s %5s %11s", "FASTag", "0", "0.00")));
        assertTrue(lines.contains("TOTAL RECEIVED: INR 70.50"));
        // The pending receipt is reported separately, with its own count and amount.
        assertTrue(lines.contains("Pending / unconfirmed: 1"));
        assertTrue(lines.contains("INR 30.00"));
        assertTrue(lines.contains("--------------------------------"));
        // No line may exceed the requested width.
        for (String line : lines) assertTrue(line, line.length() <= 32);
    }

    @Test
    public void pagesMustArriveInOrderWithStableTotalsAndUniqueIds() throws Exception {
        PaymentHistoryReport report = report();
        // The first page must be page 0.
        assertThrows(IllegalArgumentException.class, () -> report.append(page(1, 1, false)));
        report.append(page(0, 3, true, record("1", "B1", "4W", "50", "cash", "")));
        // A total above 10000 is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> report().append(page(0, 2, true, record("1", "B1", "4W", "50", "cash", ""))
                        .put("total", 10001)));
        PaymentHistoryReport changed = report();
        changed.append(page(0, 3, true, record("1", "B1", "4W", "50", "cash", "")));
        // The total must not change between pages.
        assertThrows(IllegalArgumentException.class,
                () -> changed.append(page(1, 4, true, record("2", "B2", "4W", "50", "cash", ""))));
        // A record id already seen on an earlier page is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> report.append(page(1, 3, true, record("1", "B3", "4W", "50", "cash", ""))));
        // Exponent notation such as "1e3" is not accepted as an amount.
        assertThrows(IllegalArgumentException.class,
                () -> report().append(page(0, 1, false, record("9", "B9", "4W", "1e3", "cash", ""))));
        // A last page, with more set to false, must bring the record count up to the total.
        assertThrows(IllegalArgumentException.class, () -> report().append(page(0, 2, false,
                record("9", "B9", "4W", "5", "cash", ""))));
        // A page that says more records follow must itself carry records.
        assertThrows(IllegalArgumentException.class, () -> report().append(page(0, 2, true)));
    }

    @Test
    public void summaryRejectsMissingBookingsAndChangedVehicleTypes() throws Exception {
        PaymentHistoryReport missing = report();
        // Booking id "0" passes append but is rejected when the summary is built.
        missing.append(page(0, 1, false, record("1", "0", "4W", "50", "cash", "")));
        assertThrows(IllegalArgumentException.class, () -> missing.lines(32));
        PaymentHistoryReport changed = report();
        // One booking reported with two different vehicle types is rejected when the summary is
        // built.
        changed.append(page(0, 2, false, record("1", "B1", "4W", "50", "cash", ""),
                record("2", "B1", "2W", "50", "cash", "")));
        assertThrows(IllegalArgumentException.class, () -> changed.lines(32));
        // The same report is rejected at width 23 as well.
        assertThrows(IllegalArgumentException.class, () -> changed.lines(23));
    }

    @Test
    public void longLabelsAndAmountsWrap() throws Exception {
        // Text with no spaces is cut to the width: "Search: " is 8 characters, which leaves 16
        // characters of the text at width 24.
        PaymentHistoryReport report = new PaymentHistoryReport("P", "S", "2026-08-01", "All",
                "a-very-long-search-text-without-any-spaces-at-all");
        report.append(page(0, 1, false, record("1", "B1", "MINI TRUCK LONG", "123456789012.5", "Card machine", "")));
        // At width 24 the three columns do not fit, so the type or method, the count and the
        // amount each go on their own line.
        List<String> lines = report.lines(24);
        assertTrue(lines.contains("Search: a-very-long-sear"));
        assertTrue(lines.contains("MINI TRUCK LONG"));
        assertTrue(lines.contains("Card machine"));
        assertTrue(lines.contains("· 1"));
        assertTrue(lines.contains("INR 123456789012.50"));
    }

    @Test
    public void onlyTodayAndYesterdayInIndiaAreAllowed() {
        // At 20:00 UTC it is already the next calendar day in India (UTC+5:30). That day and the
        // one before are allowed, the day two back is refused, and a date not written
        // year-month-day is refused.
        Instant now = Instant.parse("2026-08-01T20:00:00Z");
        assertTrue(PaymentHistoryDays.allowed("2026-08-02", now));
        assertTrue(PaymentHistoryDays.allowed("2026-08-01", now));
        assertFalse(PaymentHistoryDays.allowed("2026-07-31", now));
        assertFalse(PaymentHistoryDays.allowed("02/08/2026", now));
    }
}
