/*
 * Collects paged payment records for one parking, staff member, date, method filter and search
 * text, then renders them as fixed-width summary lines for printing. append must receive pages in
 * order from 0. It checks that page numbers, the reported total and record ids stay consistent
 * across pages, and it stores a copy of each record. The report becomes complete only when a page
 * says there is no more and the row count equals the total. lines may run only after that. It
 * groups records by vehicle type, counting distinct bookings, and by payment method, counting
 * receipts. Pending or unconfirmed amounts are left out of every total, and each line is wrapped
 * to the paper width.
 */
package com.developer.digital_parking.ui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentHistoryReport {
    /**
     * A page holding more than this many records is rejected as invalid.
     */
    private static final int PAGE_SIZE_LIMIT = 20;
    /**
     * Totals above this are refused, so the caller must narrow the report with a filter instead.
     */
    private static final int TOTAL_LIMIT = 10000;

    private final String parking;
    private final String staff;
    private final String date;
    private final String filter;
    private final String search;
    private final List<JSONObject> rows = new ArrayList<>();
    private final Set<String> ids = new HashSet<>();
    /**
     * Index of the page append expects next; it starts at 0 and advances once per accepted page.
     */
    private int nextPage;
    /**
     * -1 until the first page arrives; after that it holds the total, which every later page must
     * repeat.
     */
    private int expected = -1;
    private boolean complete;

    public PaymentHistoryReport(String parking, String staff, String date,
                         String filter, String search) {
        this.parking = parking;
        this.staff = staff;
        this.date = date;
        this.filter = filter;
        this.search = search;
    }

    public int nextPage() {
        return nextPage;
    }

    public int count() {
        return rows.size();
    }

    public boolean complete() {
        return complete;
    }

    public void append(JSONObject response) throws JSONException {
        // A response without "page" gives -1, which never matches because nextPage starts at 0.
        // Once complete, any further page is refused.
        if (complete || response.optInt("page", -1) != nextPage)
            throw new IllegalArgumentException("Unexpected report page. Reload the report.");
        int total = response.optInt("total", -1);
        if (total < 0 || total > TOTAL_LIMIT)
            throw new IllegalArgumentException("Report is too large. Use a payment or vehicle filter.");
        if (expected != -1 && expected != total)
            throw new IllegalArgumentException("Payments changed while loading. Reload the report.");
        expected = total;
        JSONArray array = response.getJSONArray("records");
        if (array.length() > PAGE_SIZE_LIMIT)
            throw new IllegalArgumentException("Invalid report page.");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String id = item.optString("id");
            // Ids must be non-empty and unique across all pages, because the ids set persists
            // between calls. If a page fails partway, its earlier ids stay recorded, so that page
            // cannot simply be appended again.
            if (id.isEmpty() || !ids.add(id))
                throw new IllegalArgumentException("Payments changed while loading. Reload the report.");
            // Called only to validate; a malformed amount rejects the page before the record is
            // stored.
            amount(item);
            // Stores a re-parsed copy, so later changes to the response object do not alter the
            // saved rows.
            rows.add(new JSONObject(item.toString()));
        }
        boolean more = response.getBoolean("more");
        nextPage++;
        // With total 45 and 20-record pages, pages 0 and 1 leave 40 rows with more=true, which is
        // allowed. Page 2 brings the count to 45, and more=true there would be rejected. An empty
        // page that still claims more is also rejected.
        if (more && (array.length() == 0 || rows.size() >= expected))
            throw new IllegalArgumentException("Incomplete report. Reload the report.");
        if (!more) {
            // The last page must bring the stored count exactly to the total, or the report stays
            // incomplete.
            if (rows.size() != expected)
                throw new IllegalArgumentException("Incomplete report. Reload the report.");
            complete = true;
        }
    }

    /**
     * Tallies one summary row: the receipt count, distinct booking ids and the sum of non-pending
     * amounts.
     */
    private static final class Group {
        int receipts;
        final Set<String> bookings = new HashSet<>();
        BigDecimal amount = BigDecimal.ZERO;
    }

    private static BigDecimal amount(JSONObject item) {
        String value = item.optString("amount");
        // Accepts an optional minus sign, 1 to 12 integer digits and up to 2 decimals: "-12.5"
        // passes, while "1e3" and "12.345" fail.
        if (!value.matches("-?[0-9]{1,12}(?:\\.[0-9]{1,2})?"))
            throw new IllegalArgumentException("A payment amount is invalid. Reload the report.");
        return new BigDecimal(value);
    }

    private static String clean(String value) {
        // Control characters become spaces so they cannot break the printed layout; null becomes
        // "".
        return value == null ? "" : value.replaceAll("[\\p{Cntrl}]", " ").trim();
    }

    private static String method(JSONObject item) {
        // Matching ignores case; unrecognised types keep their cleaned original text, and an empty
        // type is labelled "Other" by the caller.
        String value = item.optString("payment_type").toLowerCase(Locale.ROOT);
        if (Arrays.asList("upi", "online", "zoho", "zoho payments").contains(value))
            return "UPI";
        if (value.equals("cash")) return "Cash";
        if (value.equals("fastag") || value.equals("fasttag")) return "FASTag";
        return clean(item.optString("payment_type"));
    }

    private static boolean pending(JSONObject item) {
        String status = item.optString("status").toLowerCase(Locale.ROOT);
        // This is a substring test, so a status such as "payment pending" also counts as pending.
        return status.contains("pending") || status.contains("unconfirmed");
    }

    /**
     * The three columns take width-18, 5 and 11 characters, with two separating spaces, which adds
     * up to the width. At width 32 the format is "%-14s %5s %11s". A longer first value is not cut
     * off.
     */
    private static String table(String first, String second, String third, int width) {
        return String.format(Locale.ROOT, "%-" + (width - 18) + "s %5s %11s",
                first, second, third);
    }

    private static void groupLine(List<String> lines, String label, int count,
                                  BigDecimal amount, int width) {
        // A label wider than its column is printed on its own line, and the numbers follow under a
        // blank label.
        if (label.length() > width - 18) {
            lines.add(label);
            label = "";
        }
        // setScale(2) needs no rounding mode here because every amount was validated to at most 2
        // decimals; 250.5 prints as "250.50".
        String money = amount.setScale(2).toPlainString();
        // Money wider than the 11-character column, possible with 12 integer digits, is split into
        // a "label · count" line and an "INR …" line.
        if (money.length() > 11) {
            lines.add(label + " · " + count);
            lines.add("INR " + money);
            return;
        }
        lines.add(table(label, Integer.toString(count), money, width));
    }

    public List<String> lines(int width) {
        if (!complete) throw new IllegalStateException("Wait for the complete report.");
        // Width 24 leaves the label column 6 characters, the narrowest this layout accepts.
        if (width < 24) throw new IllegalArgumentException("Paper is too narrow");
        List<String> lines = new ArrayList<>();
        lines.add("VEHICLEPE");
        lines.add(parking);
        lines.add("PAYMENT SUMMARY");
        lines.add("-");
        lines.add("Date: " + date + " (IST)");
        lines.add("Staff: " + staff);
        lines.add("Method: " + filter);
        if (!search.isEmpty()) lines.add("Search: " + search);
        // Vehicle types print in sorted order. The three standard methods come first, even with
        // zero receipts, and other methods follow in the order they first appear.
        Map<String, Group> byType = new TreeMap<>();
        Map<String, Group> byMethod = new LinkedHashMap<>();
        for (String name : new String[]{"Cash", "UPI", "FASTag"})
            byMethod.put(name, new Group());
        Map<String, String> bookingVehicle = new HashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal pendingTotal = BigDecimal.ZERO;
        int pendingCount = 0;
        for (JSONObject record : rows) {
            BigDecimal value = amount(record);
            String paymentType = method(record);
            String booking = clean(record.optString("booking_id"));
            // Every record must name a real booking; an empty id, "0" or "null" rejects the whole
            // report.
            if (booking.isEmpty() || booking.equals("0") || booking.equalsIgnoreCase("null"))
                throw new IllegalArgumentException("A parking entry is missing. Reload the report.");
            String type = clean(record.optString("vehicle_type")).toUpperCase(Locale.ROOT);
            // Types are upper-cased, so "car" and "Car" merge into "CAR"; a missing type is
            // grouped as "Unknown".
            if (type.isEmpty() || type.equals("NULL")) type = "Unknown";
            // Several receipts may share a booking, but they must all give the same vehicle type.
            String previous = bookingVehicle.put(booking, type);
            if (previous != null && !previous.equals(type))
                throw new IllegalArgumentException("Vehicle types changed while loading. Reload the report.");
            Group vehicle = byType.computeIfAbsent(type, ignored -> new Group());
            String paymentLabel = paymentType.isEmpty() ? "Other" : paymentType;
            Group payment = byMethod.computeIfAbsent(paymentLabel, ignored -> new Group());
            // Bookings and receipt counts include pending records, but their amounts go only to
            // the pending totals.
            vehicle.bookings.add(booking);
            vehicle.receipts++;
            payment.receipts++;
            if (pending(record)) {
                pendingTotal = pendingTotal.add(value);
                pendingCount++;
            } else {
                total = total.add(value);
                vehicle.amount = vehicle.amount.add(value);
                payment.amount = payment.amount.add(value);
            }
        }
        lines.add("-");
        lines.add("Total vehicles: " + bookingVehicle.size());
        lines.add("Payment receipts: " + rows.size());
        lines.add("");
        lines.add("VEHICLE TYPE SUMMARY");
        lines.add(table("Type", "Count", "Amount(INR)", width));
        lines.add("-");
        for (Map.Entry<String, Group> row : byType.entrySet())
            groupLine(lines, row.getKey(), row.getValue().bookings.size(),
                    row.getValue().amount, width);
        lines.add("-");
        // The vehicle section's total counts distinct bookings, while the payment section's total
        // below counts every receipt, pending ones included.
        groupLine(lines, "Total", bookingVehicle.size(), total, width);
        lines.add("");
        lines.add("PAYMENT TYPE SUMMARY");
        lines.add(table("Mode", "Rcpts", "Amount(INR)", width));
        lines.add("-");
        for (Map.Entry<String, Group> row : byMethod.entrySet())
            groupLine(lines, row.getKey(), row.getValue().receipts,
                    row.getValue().amount, width);
        lines.add("-");
        groupLine(lines, "Total", rows.size(), total, width);
        lines.add("-");
        lines.add("TOTAL RECEIVED: INR " + total.setScale(2).toPlainString());
        lines.add("-");
        lines.add("Pending / unconfirmed: " + pendingCount);
        lines.add("INR " + pendingTotal.setScale(2).toPlainString());
        lines.add("Pending amounts excluded from totals.");
        lines.add("Each parking entry counted once.");
        lines.add("One entry may have multiple receipts.");
        lines.add("Selected date and filters only.");
        lines.add("End of summary / VehiclePe");
        List<String> wrapped = new ArrayList<>();
        for (String line : lines) {
            line = clean(line);
            // Lines are cleaned first; a bare "-" is then drawn as a full-width divider, for
            // example 32 dashes at width 32.
            if (line.equals("-")) {
                wrapped.add(String.join("", Collections.nCopies(width, "-")));
                continue;
            }
            // Wrap at the last space within the width, or hard-break if none is near enough
            while (line.length() > width) {
                int space = line.lastIndexOf(' ', width);
                // With width 32 and the last usable space at index 10, 10 is below 16, so the line
                // is cut at 32 instead. The remainder is trimmed, which drops the leading space
                // left by a cut at a space.
                if (space < width / 2) space = width;
                wrapped.add(line.substring(0, space));
                line = line.substring(space).trim();
            }
            wrapped.add(line);
        }
        return wrapped;
    }
}
