/*
 * Exercises PaymentActivity's UPI order flow against the local server: creating and resuming an
 * order for the same details, polling until it is paid, restoring an expired session once,
 * refusing receipts that do not match, offering a new payment after a failure, and handling
 * request-id conflicts. Each test signs in as staff1. Opened screens are tracked so stop() can
 * destroy them before the server drains. RewrittenPaymentActivity routes payment calls through a
 * static interceptor to produce answers the server cannot. Helpers wait either for a polled
 * pending order or for the retry button, and read stored request ids from the pending-payment
 * preferences.
 */
package com.developer.digital_parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.transaction.VehiclePePaymentService;
import com.developer.digital_parking.ui.activity.PaymentActivity;
import com.developer.digital_parking.util.PrefManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentTest {
    /**
     * One vehicle number throughout, so reopening with the same details maps to the same stored
     * payment key.
     */
    private static final String VEHICLE = "KA01AB1234";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every opened screen is destroyed in stop(), so none outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private TestServer api;

    /** For cases the local server cannot produce: rewrites the payment service's responses. */
    public static class RewrittenPaymentActivity extends PaymentActivity {
        /**
         * The lambda below reads this field on every call, so reassigning it takes effect even for
         * a screen already open.
         */
        static Interceptor hook;

        @Override
        protected VehiclePePaymentService paymentService() {
            // A copy of the app's client and Retrofit with one extra interceptor, keeping the
            // app's base URL, converters and existing interceptors.
            Retrofit retrofit = RestAdapter.retrofit();
            OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder()
                    .addInterceptor(chain -> hook.intercept(chain)).build();
            return retrofit.newBuilder().client(client).build().create(VehiclePePaymentService.class);
        }
    }

    @Before
    public void start() {
        api = TestServer.start();
        // PaymentActivity reads the stored session, so every test begins signed in.
        api.signIn("staff1", "pass123");
    }

    @After
    public void stop() {
        // Screens go first so that no poll is still running when the server drains and stops.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        api.stop();
    }

    @Test
    public void upiOrderIsCreatedResumedAndReturnedPaid() {
        PaymentActivity screen = open(PaymentActivity.class, "50", "4W", VEHICLE);
        // The request id stored for this vehicle, once the order is pending and a poll is queued.
        String requestId = awaitPending(screen);
        assertEquals("₹50", text(screen, R.id.payment_amount));
        assertEquals(VEHICLE, text(screen, R.id.payment_vehicle));
        assertEquals("Vehicle IN · Zoho UPI", text(screen, R.id.payment_purpose));
        assertEquals("City Centre Parking", text(screen, R.id.payment_parking_name));
        assertEquals("pending", receipt(requestId).status);
        // Closing leaves the stored request id in place, which the reopened screen finds.
        close(screen);

        // Opened again with the same details it resumes the same order, and polls it.
        screen = open(PaymentActivity.class, "50", "4W", VEHICLE);
        assertEquals(requestId, awaitPending(screen));
        api.server.markPaid(requestId);
        // Moves the main looper's clock five seconds ahead, so a poll scheduled within that time
        // runs and sees the paid order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestServer.await(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(requestId, result.getStringExtra(PaymentActivity.KEY_ORDER_ID));
        // The transaction id starts with "UTR" and the payment id with "pay_", as the local server
        // issues them.
        assertTrue(result.getStringExtra(PaymentActivity.KEY_T_ID).startsWith("UTR"));
        assertTrue(result.getStringExtra(PaymentActivity.KEY_PAYMENT_ID).startsWith("pay_"));
        assertEquals(50, result.getIntExtra(PaymentActivity.KEY_AMOUNT, 0));
        // The result must pass the activity's own success check for the expected amount "50".
        assertTrue(PaymentActivity.hasSuccessfulResult(Activity.RESULT_OK, result, "50"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checkoutPageQrIsDrawnAfterContactInput() throws Exception {
        // The local server gives no checkout address; a hosted checkout is supplied here.
        String page = "https://payments.zoho.in/hostedcheckout/order-1";
        // Adds checkout_url to every payment answer, since the local server returns none.
        RewrittenPaymentActivity.hook = chain -> withField(chain.proceed(chain.request()), "checkout_url", page);
        PaymentActivity screen = open(RewrittenPaymentActivity.class, "50", "4W", VEHICLE);
        awaitPending(screen);
        WebView checkout = screen.findViewById(R.id.payment_checkout);
        assertEquals(page, shadowOf(checkout).getLastLoadedUrl());
        // The shadow WebView loads nothing, so the page-finished callback is invoked by hand.
        shadowOf(checkout).getWebViewClient().onPageFinished(checkout, page);
        // What the page script reports: first a contact form, then the UPI link.
        Object bridge = shadowOf(checkout).getJavascriptInterface("VehiclePeQr");
        // The bridge method is called by name with the page script's JSON, the way the page would
        // call it.
        Method scanned = bridge.getClass().getMethod("scanned", String.class);
        // No link but a contact input: the screen asks for contact details and keeps the QR panel
        // hidden.
        scanned.invoke(bridge, "{\"link\":null,\"images\":[],\"input\":true}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.upi_contact_required), text(screen, R.id.payment_status));
        assertEquals(View.GONE, screen.findViewById(R.id.payment_qr_panel).getVisibility());
        String upi = "upi://pay?pa=parking@bank&am=50&cu=INR";
        // Once a link arrives, the panel is shown and a QR drawn from it.
        scanned.invoke(bridge, "{\"link\":\"" + upi + "\",\"images\":[],\"input\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_qr_panel).getVisibility());
        assertEquals("Scan the QR with any UPI app. Waiting for payment…", text(screen, R.id.payment_status));
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.payment_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decoding the drawn pixels with ZXing proves the image holds exactly the UPI link.
        assertEquals(upi, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void zeroAmountOrMissingVehicleClosesTheScreen() {
        // An amount of "0" finishes the screen at once; a missing vehicle does too, with a
        // different toast.
        assertTrue(open(PaymentActivity.class, "0", "4W", VEHICLE).isFinishing());
        assertEquals("Enter a valid amount and sign in to continue.", ShadowToast.getTextOfLatestToast());
        assertTrue(open(PaymentActivity.class, "50", "4W", "").isFinishing());
        assertEquals("Payment details are missing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredSessionIsRestoredOnceWithStoredCredentials() throws Exception {
        // The first call answers 401; the screen signs in again with the stored credentials and
        // then creates the order.
        PrefManager.saveAuthToken("stale-token");
        PaymentActivity screen = open(PaymentActivity.class, "50", "4W", VEHICLE);
        String requestId = awaitPending(screen);
        assertNotEquals("stale-token", PrefManager.getAuthToken());
        assertEquals("pending", receipt(requestId).status);
        // The restored session ends on the server too: the next poll's 401 is not restored again.
        RestAdapter.getAdapter().logout(Collections.singletonMap("request", "{}")).execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitRetry(screen);
        assertEquals("Your staff session could not be restored. Please log out and sign in again.",
                text(screen, R.id.payment_status));
    }

    @Test
    public void receiptForAnotherAmountOrderOrCurrencyIsRefused() {
        // Leaves a pending ₹50 order stored for this vehicle.
        close(open(PaymentActivity.class, "50", "4W", VEHICLE));
        // The same payment for another amount: the server keeps the ₹50 order (409, then status).
        PaymentActivity screen = open(PaymentActivity.class, "60", "4W", VEHICLE);
        awaitRetry(screen);
        assertTrue(text(screen, R.id.payment_status).startsWith("An earlier payment for ₹50 needs to finish first."));
        for (String[] edit : new String[][]{{"order_id", "another-order"}, {"currency", "USD"}}) {
            // Each pass rewrites one receipt field; a new vehicle and amount keep the earlier ₹50
            // order out of the way.
            RewrittenPaymentActivity.hook = chain -> withField(chain.proceed(chain.request()), edit[0], edit[1]);
            screen = open(RewrittenPaymentActivity.class, "70", "4W", "KA05ZZ0001");
            awaitRetry(screen);
            assertEquals("Payment details do not match. Please contact support.", text(screen, R.id.payment_status));
        }
    }

    @Test
    public void failedOrExpiredOrderOffersANewPayment() {
        RewrittenPaymentActivity.hook = chain -> {
            Response response = chain.proceed(chain.request());
            // The create POST reports "failed" and every other call, the status polls, reports
            // "expired".
            return withField(response, "status", chain.request().method().equals("POST") ? "failed" : "expired");
        };
        PaymentActivity screen = open(RewrittenPaymentActivity.class, "50", "4W", VEHICLE);
        // The only request id stored at this point, taken before the retry makes a new one.
        String first = (String) pending().values().iterator().next();
        awaitRetry(screen);
        assertEquals("Payment was not completed. You can start a new payment.", text(screen, R.id.payment_status));
        assertEquals("Start new payment", text(screen, R.id.payment_retry));
        // Switching to a pass-through hook makes the retry's order the server's own pending one.
        RewrittenPaymentActivity.hook = chain -> chain.proceed(chain.request());
        screen.findViewById(R.id.payment_retry).performClick();
        String second = awaitPending(screen);
        assertNotEquals(first, second);
        assertEquals("pending", receipt(second).status);
    }

    @Test
    public void conflictOnCreateChecksTheStatus() {
        PaymentActivity screen = open(PaymentActivity.class, "50", "4W", VEHICLE);
        String requestId = awaitPending(screen);
        close(screen);
        // Other details under the same request id: 409, and the status resumes the ₹50 order.
        screen = open(PaymentActivity.class, "50", "2W", VEHICLE);
        assertEquals(requestId, awaitPending(screen));
        close(screen);
        // When the status finds no order, the conflict is shown.
        RewrittenPaymentActivity.hook = chain -> {
            Response response = chain.proceed(chain.request());
            // A 409 passes through unchanged; every other answer becomes a 404 order_not_found, so
            // the status check finds nothing to resume.
            return response.code() == 409 ? response : response.newBuilder().code(404)
                    .body(ResponseBody.create("{\"code\":\"order_not_found\",\"message\":\"No order\"}",
                            MediaType.get("application/json"))).build();
        };
        screen = open(RewrittenPaymentActivity.class, "50", "3W", VEHICLE);
        awaitRetry(screen);
        assertEquals("This payment reference was already used for other details.", text(screen, R.id.payment_status));
    }

    @Test
    public void clearPendingPaymentForgetsTheRequestId() {
        PaymentActivity screen = open(PaymentActivity.class, "50", "4W", VEHICLE);
        String first = awaitPending(screen);
        close(screen);
        screen = open(PaymentActivity.class, "50", "4W", "KA05ZZ0001");
        String other = awaitPending(screen);
        close(screen);
        // Removes only the entry holding the first request id; the other vehicle's entry stays.
        PaymentActivity.clearPendingPayment(app, first);
        assertEquals(List.of(other), new ArrayList<>(pending().values()));
        // Reopening the first details then creates a new request id instead of resuming.
        String next = awaitPending(open(PaymentActivity.class, "50", "4W", VEHICLE));
        assertNotEquals(first, next);
    }

    private <T extends PaymentActivity> T open(Class<T> screen, String amount, String type, String vehicle) {
        // setClass swaps in the subclass under test while keeping the extras that paymentIntent
        // put in.
        Intent intent = PaymentActivity.paymentIntent(app, amount, PaymentActivity.VEHICLE_IN, vehicle)
                .setClass(app, screen).putExtra("vehicle_type", type).putExtra("parking_type", "Direct");
        // setup runs the screen through create, start and resume; the controller is kept for
        // teardown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private void close(Activity screen) {
        for (ActivityController<?> controller : opened)
            if (controller.get() == screen) controller.pause().stop().destroy();
        opened.removeIf(controller -> controller.get() == screen);
    }

    /** Waits until the screen has its answers and polls a pending order; returns its request id. */
    private String awaitPending(PaymentActivity screen) {
        TestServer.awaitAnswers();
        // A visible retry button means the screen stopped on an error, and its status text becomes
        // the failure message.
        if (screen.findViewById(R.id.payment_retry).getVisibility() == View.VISIBLE)
            throw new AssertionError(text(screen, R.id.payment_status));
        // Duration.ZERO means nothing is queued, so a positive delay shows a poll is scheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // Stored keys contain ":<vehicle>:", so for KA01AB1234 the entry whose key contains
        // ":KA01AB1234:" is taken.
        String id = pending().entrySet().stream()
                .filter(each -> each.getKey().contains(":" + text(screen, R.id.payment_vehicle) + ":"))
                .map(each -> (String) each.getValue()).findFirst().orElseThrow(AssertionError::new);
        assertEquals("pending", receipt(id).status);
        return id;
    }

    private void awaitRetry(PaymentActivity screen) {
        // The retry button appears once the screen has stopped waiting on the order.
        TestServer.await(() -> screen.findViewById(R.id.payment_retry).getVisibility() == View.VISIBLE);
    }

    /** The stored request ids by payment key. */
    private Map<String, ?> pending() {
        return app.getSharedPreferences("pending_zoho_payments", Context.MODE_PRIVATE).getAll();
    }

    private static VehiclePePaymentService.Receipt receipt(String requestId) {
        try {
            // The server's current status for a request id, fetched with the stored token.
            return VehiclePePaymentService.createService().status(requestId).execute().body();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Response withField(Response response, String key, String value) throws java.io.IOException {
        try {
            // The body is consumed by string(), so a new body is built with the field set or
            // replaced.
            JSONObject json = new JSONObject(response.body().string()).put(key, value);
            return response.newBuilder().body(ResponseBody.create(json.toString(),
                    MediaType.get("application/json"))).build();
        } catch (org.json.JSONException e) {
            // Wrapped as an IOException so the helper can be used inside an interceptor.
            throw new java.io.IOException(e);
        }
    }
}
