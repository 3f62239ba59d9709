/*
 * Checks how a staff session is stored, used and ended. Signing in through TestServer writes the
 * profile, token, credentials, vendor and prices to PrefManager and Config. EntryCollection and
 * ParkingRecords then call the server with that token and answer through listeners on the main
 * thread. A profile refresh for a disabled staff clears all of it and opens the login screen. The
 * quote and page helpers turn those callbacks into plain values by running the main looper with
 * TestServer.await until a listener fires.
 */
package com.developer.digital_parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.model.VehicleInRequestModel;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.ui.EntryCollection;
import com.developer.digital_parking.ui.ParkingRecords;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private TestServer api;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        api = TestServer.start();
    }

    @After
    public void stop() {
        api.stop();
    }

    @Test
    public void staffLoginStoresUserTokenAndCredentials() {
        // Stores the session the way LoginActivity does, so every value read below comes from that
        // one call.
        LoginModel login = api.signIn("staff1", "pass123");
        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        assertEquals("11", user.getStaff_id());
        assertEquals("101", user.getVendor_details().getId());
        assertTrue(user.getCapabilities().get("booking_free"));
        assertFalse(PrefManager.getAuthToken().isEmpty());
        assertEquals(login.getResponse().getToken(), PrefManager.getAuthToken());
        assertEquals("staff1", Config.getUserName(app));
        assertEquals("pass123", Config.getUserPassword(app));
        assertEquals("101", Config.getVendorID(app));
        assertEquals("City Centre Parking", Config.getParkingName(app));
        // Prices are stored per vehicle type as strings, "50" for "4W".
        assertEquals("50", PrefManager.getPrice("4W"));
        // After clear the user is null but the token is the empty string, not null.
        PrefManager.clear();
        assertEquals(null, PrefManager.getUser());
        assertEquals("", PrefManager.getAuthToken());
    }

    /** What an EntryCollection listener received on the main thread: "loaded at/amount" or "failed message". */
    private String quote(String booking, String vehicle, String entry, boolean staff) {
        // Collects the first callback; await below pumps the main looper, where the listener is
        // expected to run.
        List<String> got = new ArrayList<>();
        new EntryCollection().load(booking, vehicle, entry, staff, new EntryCollection.Result() {
            @Override public void loaded(EntryCollection.Quote quote) { got.add(main() + "loaded " + quote.at + "/" + quote.amount); }
            @Override public void failed(String message) { got.add(main() + "failed " + message); }
        });
        TestServer.await(() -> !got.isEmpty());
        return got.get(0);
    }

    private static String main() {
        // Adds a prefix when the callback ran on another thread, so the exact-string asserts fail
        // in that case.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "off main thread: ";
    }

    @Test
    public void entryQuoteForSignedInStaffAndItsFailures() {
        // With no stored session, the quote fails with a sign-in message.
        assertEquals("failed Please sign in again before checking collection settings.",
                quote("KA01AB1234", "4W", "Direct", false));
        api.signIn("cashier", "pass123");
        // For the cashier, Direct quotes an entry at "in" for 50, the stored 4W price; Admin
        // quotes "out" for 0.
        assertEquals("loaded in/50", quote("KA01AB1234", "4W", "Direct", false));
        assertEquals("loaded out/0", quote("KA01AB1234", "4W", "Admin", false));
        // The server refuses the free staff box to a cashier without booking_free.
        assertEquals("failed Your staff account can't make free staff bookings.",
                quote("KA01AB1234", "4W", "Direct", true));
        // A token the server no longer knows is reported with the server's message.
        PrefManager.saveAuthToken("expired");
        assertEquals("failed Your session has expired. Please sign in again.",
                quote("KA01AB1234", "4W", "Direct", false));
    }

    private JSONObject page(ParkingRecords records, int page) throws Exception {
        List<JSONObject> got = new ArrayList<>();
        // Today's date in a fixed zone, so the request does not depend on the machine's zone.
        String today = LocalDate.now(ZoneId.of("Asia/Kolkata")).toString();
        // A request for today's payments, filter "All", no search, and a page index counted from
        // 0.
        records.load(new JSONObject().put("kind", "payments").put("date", today).put("filter", "All")
                .put("search", "").put("page", page), new ParkingRecords.Result() {
            @Override public void loaded(JSONObject payload) { got.add(payload); }
            // A failure is wrapped as {"failed": message}, so both outcomes return a JSONObject.
            @Override public void failed(String message) { got.add(new JSONObject(Collections.singletonMap("failed", message))); }
        });
        TestServer.await(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void paymentRecordsComeInPagesOfTwenty() throws Exception {
        api.signIn("staff1", "pass123");
        // 21 entries, one more than a page, so the second page holds exactly one.
        for (int i = 0; i < 21; i++) {
            JSONObject entry = new JSONObject().put("vendor_id", "101").put("staff_id", "11")
                    .put("vehicle_number", "KA01AB" + (1000 + i)).put("vehicle_type", "2W")
                    .put("parking_type", "Direct").put("payment_type", "cash").put("staff_type", "no")
                    .put("amount", "20");
            // Posts each entry as a JSON string under "request"; a 200 here confirms the server
            // took it.
            assertEquals(200, RestAdapter.getAdapterKt().vehicleInNew1(
                    Collections.singletonMap("request", entry.toString())).execute().code());
        }
        ParkingRecords records = new ParkingRecords();
        JSONObject first = page(records, 0);
        assertEquals(20, first.getJSONArray("records").length());
        // total counts all 21, while records holds only the first 20, so more is true.
        assertEquals(21, first.getInt("total"));
        assertTrue(first.getBoolean("more"));
        JSONObject second = page(records, 1);
        assertEquals(1, second.getJSONArray("records").length());
        // The page index is echoed back; 20 + 1 reaches the total of 21, so more is false.
        assertEquals(1, second.getInt("page"));
        assertFalse(second.getBoolean("more"));
        // The cashier may not see payments: the server's refusal comes through failed().
        api.signIn("cashier", "pass123");
        assertEquals("Your staff account can't view payments.", page(records, 0).getString("failed"));
    }

    @Test
    public void profileRefreshSignsOutADisabledStaff() {
        api.signIn("staff1", "pass123");
        // A stored vehicle-in record, so the sign-out can be seen to clear local records (count 0
        // below).
        new VehicleInRequestModel().save();
        // A plain activity that gets finished and starts the login screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Disables the account on the server, so the profile fetch that follows is refused.
        api.server.disableStaff("staff1");
        MyApplication.getInstance().getProfile(screen);
        // The profile answer arrives asynchronously; finishing the screen marks that the sign-out
        // has run.
        TestServer.await(screen::isFinishing);
        assertEquals(null, PrefManager.getUser());
        // The stored password is cleared to "", not removed.
        assertEquals("", Config.getUserPassword(app));
        assertEquals(0, VehicleInRequestModel.count(VehicleInRequestModel.class));
        assertEquals("com.developer.digital_parking.ui.activity.LoginActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
