/*
 * Turns raw receipt text and server fields into display strings for printed slips. rows splits
 * text into "label :- value" lines, renames known labels and normalises dates, stays and amounts
 * through date, durationText and money, and first then looks up a value by its renamed label. stay
 * prefers the gap between two parsed timestamps, then a server total, then separate day, hour and
 * minute counts, and duration formats all three cases. clean maps null to empty text and strips
 * control characters, which lets most methods accept null input.
 */
package com.developer.digital_parking.aemprinter;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReceiptText {
    /**
     * Splits on LF or CRLF, then on the first ":-" in each line with the spaces around it dropped,
     * so "Paid Amt :- Rs 50" becomes label "Paid Amt" with value "INR 50.00". A line with no
     * separator becomes a row with an empty label, and blank lines are skipped.
     */
    public static List<Row> rows(String raw) {
        List<Row> rows = new ArrayList<>();
        if (raw == null) return rows;
        for (String line : raw.split("\\r?\\n")) {
            String[] parts = line.split("\\s*:-\\s*", 2);
            if (parts.length != 2) {
                if (!line.trim().isEmpty())
                    rows.add(new Row("", clean(line)));
                continue;
            }

            String label = parts[0].trim();
            String value = clean(parts[1]);

            // Labels are renamed before they are stored, so callers of first must ask for "Staff",
            // "Booking", "In", "Out" or "Stay" rather than the raw labels; the matching here
            // ignores case.
            if (label.equalsIgnoreCase("In By") || label.equalsIgnoreCase("Out By"))
                label = "Staff";
            else if (label.equalsIgnoreCase("Booking Id"))
                label = "Booking";
            else if (label.equalsIgnoreCase("Serial No."))
                label = "Serial no.";
            else if (label.equalsIgnoreCase("In Time")) {
                label = "In";
                value = date(value);
            } else if (label.equalsIgnoreCase("Out Time")) {
                label = "Out";
                value = date(value);
            } else if (label.equalsIgnoreCase("Total Time")) {
                label = "Stay";
                value = durationText(value);
            }

            // The test runs on the renamed label and ignores case, so any label containing amt,
            // such as "Net Amt", is formatted as money.
            if (label.toLowerCase(Locale.ROOT).contains("amt"))
                value = money(value);
            rows.add(new Row(label, value));
        }
        return rows;
    }

    /**
     * Empty text, the text "null" and "0" all print as "Not recorded"; any other cleaned text is
     * returned unchanged.
     */
    public static String serial(String value) {
        String text = clean(value);
        return text.isEmpty() || text.equals("0") || text.equalsIgnoreCase("null") ? "Not recorded" : text;
    }

    /**
     * Negative parts count as zero, and overflow carries upward: 1 day, 25 hours and 70 minutes
     * give 3010 minutes, printed as "2 d 02 h 10 min".
     */
    public static String duration(long days, long hours, long minutes) {
        long total = Math.max(0, days) * 1440L + Math.max(0, hours) * 60L + Math.max(0, minutes);
        return String.format(Locale.ROOT, "%d d %02d h %02d min", total / 1440, (total % 1440) / 60, total % 60);
    }

    public static String durationText(String value) {
        String text = clean(value);
        // Each number followed by a day, hour or minute unit sets that field, and a repeated unit
        // keeps its last value. "2 hrs 5 mins" gives "0 d 02 h 05 min", while text with no match
        // comes back cleaned but otherwise unchanged.
        Matcher m = Pattern.compile("(?i)([0-9]+)\\s*(days?|d|hours?|hrs?|h|minutes?|mins?|min)\\b").matcher(text);
        long d = 0, h = 0, mm = 0;
        boolean found = false;
        while (m.find()) {
            found = true;
            long n = Long.parseLong(m.group(1));
            String u = m.group(2).toLowerCase(Locale.ROOT);
            if (u.startsWith("d")) d = n;
            else if (u.startsWith("h")) h = n;
            else mm = n;
        }
        return found ? duration(d, h, mm) : text;
    }

    /**
     * Returns epoch milliseconds, or null when the value is empty, "0", "null" or matches no
     * pattern.
     */
    private static Long timeMillis(String value) {
        String raw = clean(value);
        if (raw.isEmpty() || raw.equals("0") || raw.equalsIgnoreCase("null")) return null;
        // Ten digits are read as epoch seconds and scaled to milliseconds; eleven to thirteen
        // digits are taken as milliseconds already.
        if (raw.matches("[0-9]{10,13}")) {
            try {
                long n = Long.parseLong(raw);
                return raw.length() <= 10 ? n * 1000L : n;
            } catch (Exception ignored) {}
        }
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm a", "yyyy-MM-dd HH:mm",
                "dd/MM/yyyy HH:mm:ss", "dd-MM-yyyy hh:mm a"};
        for (String format : formats) {
            SimpleDateFormat input = new SimpleDateFormat(format, Locale.ENGLISH);
            input.setLenient(false);
            // Both stay timestamps are parsed in the same fixed zone, so their difference does not
            // depend on the device zone.
            input.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            ParsePosition parse = new ParsePosition(0);
            Date parsed = input.parse(raw, parse);
            // Requiring the parse position to reach the end rejects text with trailing characters
            // that a prefix-only parse would accept.
            if (parsed != null && parse.getIndex() == raw.length()) return parsed.getTime();
        }
        return null;
    }

    public static String stay(String start, String end, String serverTotal, int days, int hours, int minutes) {
        Long s = timeMillis(start);
        Long e = timeMillis(end);
        if (s != null && e != null) {
            // An end before the start yields "Unavailable" instead of a negative stay.
            if (e < s) return "Unavailable";
            // The gap is truncated to whole minutes, so a 90 second gap prints "0 d 00 h 01 min".
            long totalMinutes = (e - s) / 60000L;
            return duration(0, 0, totalMinutes);
        }
        // Falls back to the server total when it holds text other than "null", and otherwise to
        // the counted days, hours and minutes.
        return !clean(serverTotal).isEmpty() && !clean(serverTotal).equalsIgnoreCase("null")
                ? durationText(serverTotal) : duration(days, hours, minutes);
    }

    /**
     * Exact, case-sensitive match on the renamed label; the first matching row wins, and "" means
     * no row matched.
     */
    public static String first(List<Row> rows, String label) {
        for (Row row : rows) if (label.equals(row.label)) return row.value;
        return "";
    }

    public static String clean(String input) {
        // Removes control characters except newline and tab, then trims.
        return input == null ? "" : input.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "").trim();
    }

    public static String money(String input) {
        String value = clean(input);
        try {
            // Strips "Rs.", "Rs", "INR", the rupee sign and thousands commas; "Rs." is removed
            // before "Rs" so that no stray dot is left.
            BigDecimal decimal = new BigDecimal(value.replace("Rs.", "").replace("Rs", "")
                    .replace("INR", "").replace("₹", "").replace(",", "").trim());
            // setScale(2) without a rounding mode throws on more than two decimals, which sends
            // that input to the catch; "1,250.5" becomes "INR 1250.50".
            return "INR " + decimal.setScale(2).toPlainString();
        } catch (Exception malformed) {
            // Unparseable text is returned as cleaned, and empty text as "Not recorded".
            return value.isEmpty() ? "Not recorded" : value;
        }
    }

    public static boolean positive(String input) {
        try {
            // Reuses the parsing in money; a non-numeric result such as "Not recorded" throws here
            // and counts as not positive.
            return new BigDecimal(money(input).replace("INR ", "")).signum() > 0;
        } catch (Exception malformed) {
            return false;
        }
    }

    /**
     * Tries each pattern strictly in the default zone and rewrites the first full match as
     * dd/MM/yy HH:mm:ss, which keeps the clock time. Text that matches no pattern is returned as
     * given.
     */
    public static String date(String raw) {
        String[] formats = {
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd hh:mm a",
                "dd-MM-yyyy HH:mm:ss",
                "dd/MM/yyyy HH:mm:ss",
                "dd/MM/yyyy hh:mm a",
                "dd-MM-yyyy hh:mm a"
        };
        for (String format : formats) {
            SimpleDateFormat in = new SimpleDateFormat(format, Locale.ENGLISH);
            in.setLenient(false);
            ParsePosition parse = new ParsePosition(0);
            Date value = in.parse(raw, parse);
            if (value != null && parse.getIndex() == raw.length())
                return new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.ENGLISH).format(value);
        }
        return raw;
    }

    public static String displayType(
            String recordedType,
            String category,
            String cost,
            boolean activePass
    ) {
        String type = clean(recordedType);
        // A receipt counts as combined when its type is "Vehicle Pass", or when the type is empty
        // or "Direct" but the category is monthly_pass.
        boolean combined =
                "Vehicle Pass".equalsIgnoreCase(type)
                        || (
                        (type.isEmpty() || "Direct".equalsIgnoreCase(type))
                                && "monthly_pass".equals(category)
                );
        // The combined label is shown only when no pass is active and a positive amount was paid;
        // otherwise the cleaned type is returned as is.
        return combined
                && !activePass
                && positive(cost)
                ? "Vehicle Pass / Direct"
                : type;
    }

    /**
     * Immutable pair of label and value; the package-private constructor means only classes in
     * this package can create rows.
     */
    public static final class Row {
        public final String label;
        public final String value;
        Row(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }
}
