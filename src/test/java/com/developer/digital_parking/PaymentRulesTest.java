/*
 * Checks the payment rules against the in-process local API server: which actions and booking
 * types a staff profile may use, how amounts and staff sessions are validated, and how payment
 * receipts and server error bodies are judged. Each test starts a fresh TestServer and stops it
 * afterwards. A sign-in stores the session in PrefManager, and StaffPermissions, PaymentValidation
 * and the payment service all read it from there. The seeded "cashier" lacks capabilities that
 * "staff1" has, so switching accounts flips the checks.
 */
package com.developer.digital_parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.transaction.VehiclePePaymentService;
import com.developer.digital_parking.util.PaymentApiError;
import com.developer.digital_parking.util.PaymentValidation;
import com.developer.digital_parking.util.PrefManager;
import com.developer.digital_parking.util.StaffPermissions;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    private TestServer api;
    /**
     * Application context passed to the require checks, which report a refusal as a toast that
     * ShadowToast then reads back.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // A new server per test, with the app's base URL pointed at it, so orders made in one test
        // never exist in another.
        api = TestServer.start();
    }

    @After
    public void stop() {
        // Waits for in-flight answers before shutting down, so no late callback lands in the next
        // test.
        api.stop();
    }

    @Test
    public void staffPermissionRules() {
        // A profile without a capability map is unrestricted.
        PrefManager.saveUserInfo(new Gson().fromJson(
                "{\"response\":{\"result\":{\"staff_id\":\"9\"}}}", LoginModel.class));
        assertTrue(StaffPermissions.allows("payment_summary"));
        // With no capability map, the full list of five booking types comes back.
        assertEquals(Arrays.asList("Direct", "Admin", "Free", "Zomato", "Swiggy"), StaffPermissions.bookingTypes());

        // Replaces the stored profile with the cashier's, whose capability map now decides every
        // check below.
        api.signIn("cashier", "pass123");
        assertFalse(StaffPermissions.allows("payment_summary"));
        assertTrue(StaffPermissions.allows("vehicle_history"));
        // Only "Free" drops out; the requireBooking checks below show the cashier lacks
        // booking_free.
        assertEquals(Arrays.asList("Direct", "Admin", "Zomato", "Swiggy"), StaffPermissions.bookingTypes());
        // A refusal returns false and toasts the capability in words, so "payment_summary" reads
        // as "payment summary".
        assertFalse(StaffPermissions.require(app, "payment_summary"));
        assertEquals("Your staff account is not allowed to use payment summary.", ShadowToast.getTextOfLatestToast());
        // Direct and no booking type need no capability; Free and the free staff box need booking_free.
        assertTrue(StaffPermissions.requireBooking(app, "Direct", false));
        assertTrue(StaffPermissions.requireBooking(app, null, false));
        // A listed booking type other than Free passes without booking_free.
        assertTrue(StaffPermissions.requireBooking(app, "Zomato", false));
        assertFalse(StaffPermissions.requireBooking(app, "Free", false));
        // The staff flag set to true asks for booking_free even for Direct; the toast checked next
        // comes from this refusal.
        assertFalse(StaffPermissions.requireBooking(app, "Direct", true));
        assertEquals("Your staff account is not allowed to book free staff entries.", ShadowToast.getTextOfLatestToast());

        api.signIn("staff1", "pass123");
        // staff1 holds booking_free, so the same call that failed for the cashier passes.
        assertTrue(StaffPermissions.requireBooking(app, "Direct", true));
    }

    @Test
    public void paymentAmountsAndSessions() {
        // Both "50" and "50.00" give 50, so a whole amount written with zero paise is accepted.
        assertEquals(50, PaymentValidation.positiveWholeRupees("50"));
        assertEquals(50, PaymentValidation.positiveWholeRupees("50.00"));
        // Each invalid input yields 0: fractions, zero, empty, null, negatives, a leading space
        // and the ten-digit value.
        for (String invalid : new String[] {"0.5", "0", "", null, "-5", " 50", "1000000000"})
            assertEquals(invalid, 0, PaymentValidation.positiveWholeRupees(invalid));

        // A match needs a non-empty token and the same staff and vendor ids in both pairs;
        // changing any one of them breaks it.
        assertTrue(PaymentValidation.isSameStaffSession("t", "11", "101", "11", "101"));
        assertFalse(PaymentValidation.isSameStaffSession("", "11", "101", "11", "101"));
        assertFalse(PaymentValidation.isSameStaffSession("t", "11", "101", "12", "101"));
        assertFalse(PaymentValidation.isSameStaffSession("t", "11", "101", "11", "102"));
    }

    /**
     * Builds a create request with fixed vehicle details, so only the request id and amount vary
     * between calls.
     */
    private static VehiclePePaymentService.CreateRequest order(String id, int amount) {
        VehiclePePaymentService.CreateRequest request = new VehiclePePaymentService.CreateRequest();
        request.request_id = id;
        request.amount = amount;
        request.purpose = "vehicle_in";
        request.vehicle_type = "4W";
        request.vehicle_number = "KA01AB1234";
        return request;
    }

    @Test
    public void receiptsAndPaymentErrorsFromTheServer() throws Exception {
        api.signIn("staff1", "pass123");
        VehiclePePaymentService service = VehiclePePaymentService.createService();
        VehiclePePaymentService.Receipt pending = service.create(order("r-1", 50)).execute().body();
        assertEquals("pending", pending.status);
        assertEquals("r-1", pending.order_id);
        assertEquals(50, pending.amount);
        // A pending receipt fails the match even though its order and amount agree with the
        // request.
        assertFalse(PaymentValidation.hasMatchingReceipt(pending.order_id, pending.reference_id,
                pending.payment_id, pending.amount, 50, pending.currency));

        // Marks the order paid on the server side, so the next status call returns the paid
        // receipt.
        api.server.markPaid("r-1");
        VehiclePePaymentService.Receipt paid = service.status("r-1").execute().body();
        assertTrue(PaymentValidation.hasMatchingReceipt(paid.order_id, paid.reference_id, paid.payment_id, paid.amount, 50, paid.currency));
        // The match is refused when the expected amount differs (60 against 50), when the currency
        // case differs, when the reference id is empty, and when both amounts are 0.
        assertFalse(PaymentValidation.hasMatchingReceipt(paid.order_id, paid.reference_id, paid.payment_id, paid.amount, 60, paid.currency));
        assertFalse(PaymentValidation.hasMatchingReceipt(paid.order_id, paid.reference_id, paid.payment_id, paid.amount, 50, "inr"));
        assertFalse(PaymentValidation.hasMatchingReceipt(paid.order_id, "", paid.payment_id, paid.amount, 50, paid.currency));
        assertFalse(PaymentValidation.hasMatchingReceipt(paid.order_id, paid.reference_id, paid.payment_id, 0, 0, paid.currency));

        // The same request id with other details is a conflict: its message is shown, it is no missing order.
        Response<VehiclePePaymentService.Receipt> conflict = service.create(order("r-1", 70)).execute();
        // An OkHttp body can be read only once, so it is kept as a string for both checks below.
        String conflictBody = conflict.errorBody().string();
        assertEquals(409, conflict.code());
        // message() hands back the "message" field of the server's JSON error.
        assertEquals(new org.json.JSONObject(conflictBody).getString("message"),
                PaymentApiError.message(conflict.code(), conflictBody));
        assertFalse(PaymentApiError.canResumeMissingOrder(conflict.code(), conflictBody));

        // A status for an order the server never made may be resumed with the same request id.
        Response<VehiclePePaymentService.Receipt> missing = service.status("r-2").execute();
        // The server's 404 for an unknown order carries a JSON body that allows resuming.
        assertTrue(PaymentApiError.canResumeMissingOrder(missing.code(), missing.errorBody().string()));
        // The same 404 with no body or with a non-JSON page does not allow resuming, so the
        // decision rests on the body, not only on the code.
        assertFalse(PaymentApiError.canResumeMissingOrder(404, null));
        assertFalse(PaymentApiError.canResumeMissingOrder(404, "<html>Not Found</html>"));
        // A non-JSON error page yields no message at all.
        assertNull(PaymentApiError.message(503, "<html>Service Unavailable</html>"));
    }
}
