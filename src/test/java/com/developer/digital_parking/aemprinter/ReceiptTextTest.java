/*
 * Unit tests of the plain helpers ReceiptText and SlipIdentity. They turn raw server log text and
 * slip fields into printable labels, amounts, stays, titles and pass numbers. They run without any
 * Android runtime.
 */
package com.developer.digital_parking.aemprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ReceiptTextTest {
    @Test
    public void rowsRenameLabelsAndFormatValues() {
        // Seven input lines with one blank line give six rows. The first line has no ":-", so it
        // becomes a row with an empty label. Spacing around ":-" varies from line to line.
        List<ReceiptText.Row> rows = ReceiptText.rows("VehiclePe\n\nIn By :- Ravi\nBooking Id:-B7\n"
                + "In Time :- 2026-08-01 09:05:00\nTotal Time :- 0 days 25 hrs 90 mins\nParking Amt :- Rs. 1,250.5");
        assertEquals("", rows.get(0).label);
        assertEquals("VehiclePe", rows.get(0).value);
        assertEquals(6, rows.size());
        // Server labels are renamed: "In By" becomes Staff, "Booking Id" becomes Booking, "In
        // Time" becomes In, and "Total Time" becomes Stay.
        assertEquals("Ravi", ReceiptText.first(rows, "Staff"));
        assertEquals("B7", ReceiptText.first(rows, "Booking"));
        assertEquals("01/08/26 09:05:00", ReceiptText.first(rows, "In"));
        // The stay is normalised: 90 min is 1 h 30 min, so 25 + 1 = 26 h, which is 1 d 02 h,
        // leaving 30 min.
        assertEquals("1 d 02 h 30 min", ReceiptText.first(rows, "Stay"));
        assertEquals("INR 1250.50", ReceiptText.first(rows, "Parking Amt"));
        // Lookup is case-sensitive, and a missing label gives an empty string rather than null.
        assertEquals("", ReceiptText.first(rows, "staff"));
    }

    @Test
    public void moneyKeepsTextItCannotRead() {
        // A value with three decimals is returned exactly as given, while blank text becomes "Not
        // recorded".
        assertEquals("12.345", ReceiptText.money("12.345"));
        assertEquals("Not recorded", ReceiptText.money(" "));
        assertFalse(ReceiptText.positive("0.00"));
        assertFalse(ReceiptText.positive("abc"));
        // A leading rupee sign does not stop the amount from reading as positive.
        assertTrue(ReceiptText.positive("₹5"));
        assertEquals("Not recorded", ReceiptText.serial("null"));
    }

    @Test
    public void stayPrefersTimestampsThenServerTextThenCounts() {
        // Two epoch values 5400 seconds apart give 1 h 30 min, and the server text "9 days" is
        // ignored while the timestamps are usable.
        assertEquals("0 d 01 h 30 min", ReceiptText.stay("1754000000", "1754005400", "9 days", 0, 0, 0));
        assertEquals("0 d 00 h 01 min", ReceiptText.stay("1754000000000", "2025-08-01 03:44:20", "", 0, 0, 0));
        // An exit earlier than the entry gives "Unavailable" instead of falling back to the server
        // text.
        assertEquals("Unavailable", ReceiptText.stay("1754005400", "1754000000", "", 0, 0, 0));
        // Without an entry timestamp, the server text is used.
        assertEquals("2 d 00 h 00 min", ReceiptText.stay("", "1754000000", "2 days", 0, 0, 0));
        // When both timestamps and the text are missing or "null", the day, hour and minute counts
        // are used.
        assertEquals("0 d 03 h 05 min", ReceiptText.stay(null, null, "null", 0, 3, 5));
    }

    @Test
    public void displayTypeCombinesOnlyAPaidPassWithoutActivePass() {
        // Only a pass category with a positive cost and no active pass gets the combined label.
        assertEquals("Vehicle Pass / Direct", ReceiptText.displayType("Direct", "monthly_pass", "50", false));
        assertEquals("Direct", ReceiptText.displayType("Direct", "monthly_pass", "50", true));
        assertEquals("Vehicle Pass", ReceiptText.displayType("Vehicle Pass", null, "0", false));
    }

    @Test
    public void slipIdentityTitlesPhasesAndPassNumbers() {
        // The title is trimmed, matched without regard to case and upper-cased; an unknown booking
        // type gives an empty title.
        assertEquals("VEHICLE PASS / DIRECT", SlipIdentity.title(" vehicle pass / direct ", null));
        assertEquals("VEHICLE PASS", SlipIdentity.title("Direct", "monthly_pass"));
        assertEquals("VISITOR PARKING", SlipIdentity.title("Visitor Parking", ""));
        assertEquals("", SlipIdentity.title("Zomato", null));
        // The phase comes from the status, with a null status falling back to VISIT SLIP.
        assertEquals("ENTRY SLIP", SlipIdentity.phase("IN"));
        assertEquals("PASS RECEIPT", SlipIdentity.phase("pass"));
        assertEquals("VISIT SLIP", SlipIdentity.phase(null));
        // The pass number is trimmed; a leading zero or an over-long number is rejected as an
        // empty string.
        assertEquals("42", SlipIdentity.passNumber(" 42 "));
        assertEquals("", SlipIdentity.passNumber("042"));
        assertEquals("", SlipIdentity.passNumber("12345678901234567890"));
    }
}
