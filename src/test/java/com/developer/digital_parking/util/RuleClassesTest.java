/*
 * Checks MonthlyPassRates, built from a JSON array mixing messy vehicle types, duplicate and
 * invalid amounts and a non-object element, and StaffPermissionPolicy, asked about a null map, a
 * partial map and booking names.
 */
package com.developer.digital_parking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class RuleClassesTest {
    @Test
    public void monthlyPassRatesAreCanonicalSortedAndPerVehicle() throws Exception {
        MonthlyPassRates rates = new MonthlyPassRates(new JSONArray("[{\"vehicle_type\":\" 4w \",\"amount\":\"1500.50\"},"
                + "{\"vehicle_type\":\"4W\",\"amount\":\"900\"},{\"vehicle_type\":\"4W\",\"amount\":\"900.00\"},"
                + "{\"vehicle_type\":\"2W\",\"amount\":\"0\"},{\"vehicle_type\":\"2W\",\"amount\":\"1e3\"},"
                + "{\"vehicle_type\":\"\",\"amount\":\"50\"},7]"));
        // Expected: ' 4w ' merges with '4W', 900 and 900.00 collapse to '900', 1500.50 becomes
        // '1500.5', and the list is sorted ascending.
        assertEquals(Arrays.asList("900", "1500.5"), rates.forVehicle("4w"));
        // Both 2W amounts, zero and the exponent form 1e3, are expected to be dropped.
        assertTrue(rates.forVehicle("2W").isEmpty());
        assertTrue(rates.contains("4W", "1500.5"));
        assertFalse(rates.contains("4W", "1500.50"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void monthlyPassRatesNeedAList() {
        new MonthlyPassRates(null);
    }

    @Test
    public void staffPolicyDeniesWhatTheMapDoesNotGrant() {
        Map<String, Boolean> map = new HashMap<>();
        map.put("vehicle_in", true);
        map.put("booking_zomato", true);
        map.put("payment_summary", false);
        // A null map is expected to grant everything.
        assertTrue(StaffPermissionPolicy.allows(null, "payment_summary"));
        assertTrue(StaffPermissionPolicy.allows(map, "vehicle_in"));
        assertFalse(StaffPermissionPolicy.allows(map, "payment_summary"));
        // Both keys are absent from the map, yet monthly_pass is expected to be denied and
        // vehicle_history allowed.
        assertFalse(StaffPermissionPolicy.allows(map, "monthly_pass"));
        assertTrue(StaffPermissionPolicy.allows(map, "vehicle_history"));
        assertEquals(Arrays.asList("Direct", "Zomato"), StaffPermissionPolicy.bookingTypes(map));
        assertEquals("booking_free", StaffPermissionPolicy.bookingCapability("Staff Free Vehicle"));
        // The spelling swigge is expected to map to booking_swiggy, and Direct to no capability at
        // all.
        assertEquals("booking_swiggy", StaffPermissionPolicy.bookingCapability("swigge"));
        assertNull(StaffPermissionPolicy.bookingCapability("Direct"));
    }
}
