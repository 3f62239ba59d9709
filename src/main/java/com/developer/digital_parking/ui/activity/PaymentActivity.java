/*
 * Runs a UPI payment screen. It asks a payment service to create or resume an order keyed by a
 * request id kept in shared preferences, loads the returned hosted checkout into a hidden WebView
 * from which a QR renderer draws the code, and polls the order status until the order succeeds,
 * fails or needs a retry prompt. Every create and status reply goes through one callback that
 * ignores any reply not from the current activeCall. createOrResume and checkStatus do nothing
 * while either a payment call or a login call is in flight, so at most one request is outstanding.
 * A 401 leads to one re-login with stored credentials before creation or polling continues.
 */
package com.developer.digital_parking.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.digital_parking.R;
import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.transaction.VehiclePePaymentService;
import com.developer.digital_parking.ui.UpiQrRenderer;
import com.developer.digital_parking.util.PaymentApiError;
import com.developer.digital_parking.util.PaymentValidation;
import com.developer.digital_parking.util.PrefManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity {
    /**
     * The purpose values are the only four that onCreate accepts, and the KEY_* names are the
     * result extras that hasSuccessfulResult reads back from the intent this screen returns.
     */
    public static final String PAYMENT_TYPE_UPI = "upi", PAYMENT_TYPE_CASH = "cash",
            VEHICLE_IN = "vehicle_in", VEHICLE_OUT = "vehicle_out", MONTHLY_PASS = "monthly_pass",
            WALLET = "wallet",
            KEY_AMOUNT = "amount", KEY_T_ID = "t_id", KEY_ORDER_ID = "zoho_order_id",
            KEY_PAYMENT_ID = "payment_id";
    /**
     * Preferences file that maps a pending-payment key to the request id in use, so reopening the
     * screen for the same vehicle and purpose resumes the same order instead of creating another
     * one.
     */
    private static final String PREFS = "pending_zoho_payments";

    /**
     * Bound to the main looper so polls run on the UI thread and can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so handler.removeCallbacks(poll) before each post keeps at most
     * one poll queued.
     */
    private final Runnable poll = this::checkStatus;
    private TextView status;
    private Button retry;
    private WebView checkout;
    private Button qrRefresh, openCheckout, checkoutBack;
    private View qrPanel;
    private UpiQrRenderer qrRenderer;
    private VehiclePePaymentService service;
    private VehiclePePaymentService.CreateRequest request;
    /**
     * The in-flight create or status call. Callbacks compare against it to drop stale replies, and
     * while it is non-null no new payment call starts.
     */
    private Call<VehiclePePaymentService.Receipt> activeCall;
    private Call<LoginModel> loginCall;
    /**
     * recoveryFailures counts connection failures since the last pending reply and drives the
     * backoff. checkoutReloads counts automatic checkout reloads after a load failure.
     */
    private int amount, recoveryFailures, checkoutReloads;
    private String pendingKey;
    /**
     * started mirrors onStart/onStop so polls run only while visible. finished is set once, on
     * success, and makes every later callback a no-op. sessionRefreshAttempted limits re-login to
     * one try per activity.
     */
    private boolean started, finished, qrBridgeAvailable, sessionRefreshAttempted,
            qrRefreshRequested, providerForInput, providerFallback,
            mayResumeMissingOrder, checkoutLoadFailed, checkoutLoaded;
    /**
     * Message from a 409 on creation. It is shown only if the follow-up status check then answers
     * 404.
     */
    private String creationConflictMessage;
    private String shareCheckoutUrl;
    /**
     * Staff and vendor ids captured in onCreate, compared against the re-login result so a
     * restored session must belong to the same staff member and vendor.
     */
    private String expectedStaff, expectedVendor;

    /**
     * Builds the launch intent. The amount passes through PaymentValidation.positiveWholeRupees
     * before it is stored, and onCreate closes the screen if the amount it reads back is zero or
     * less.
     */
    public static Intent paymentIntent(Context context, String amount, String purpose, String vehicle) {
        return new Intent(context, PaymentActivity.class)
                .putExtra(KEY_AMOUNT, PaymentValidation.positiveWholeRupees(amount))
                .putExtra("purpose", purpose)
                .putExtra("vehicle_number", vehicle);
    }

    /**
     * For the caller's result handler. It accepts only RESULT_OK with non-null data whose receipt
     * extras pass PaymentValidation against the amount the caller expected. A missing amount extra
     * is read as 0.
     */
    public static boolean hasSuccessfulResult(int code, Intent data, String amount) {
        return code == RESULT_OK && data != null && PaymentValidation.hasMatchingReceipt(
                data.getStringExtra(KEY_ORDER_ID), data.getStringExtra(KEY_T_ID),
                data.getStringExtra(KEY_PAYMENT_ID), data.getIntExtra(KEY_AMOUNT, 0),
                PaymentValidation.positiveWholeRupees(amount), data.getStringExtra("currency"));
    }

    /**
     * Compares key against the stored values, not the preference keys, so it drops every pending
     * entry that maps to that request id. An empty or null key returns without touching the file.
     * apply writes asynchronously.
     */
    public static void clearPendingPayment(Context context, String key) {
        if (TextUtils.isEmpty(key)) return;
        SharedPreferences pending = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = pending.edit();
        for (Map.Entry<String, ?> entry : pending.getAll().entrySet())
            if (key.equals(entry.getValue())) editor.remove(entry.getKey());
        editor.apply();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_zoho_payment);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.upi_payment_title);
        findViewById(R.id.ib_scanner).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        status = findViewById(R.id.payment_status);
        retry = findViewById(R.id.payment_retry);
        checkout = findViewById(R.id.payment_checkout);
        qrRefresh = findViewById(R.id.payment_qr_refresh);
        openCheckout = findViewById(R.id.payment_open_checkout);
        checkoutBack = findViewById(R.id.payment_checkout_back);
        qrPanel = findViewById(R.id.payment_qr_panel);
        // Disables the share button until a checkout URL arrives.
        setShareCheckoutUrl(null);
        findViewById(R.id.payment_check).setOnClickListener(v -> checkStatus());
        // Shares the vehicle number, amount and current checkout URL as plain text. The toast
        // covers a tap while no URL is held.
        findViewById(R.id.payment_share).setOnClickListener(v -> {
            if (TextUtils.isEmpty(shareCheckoutUrl)) {
                Toast.makeText(this, "Payment link is still being prepared.", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "VehiclePe parking payment · "
                                    + request.vehicle_number + " · ₹" + amount + "\n"
                                    + shareCheckoutUrl),
                    "Share payment link"));
        });
        // After a main-frame load failure, the button asks for a fresh checkout URL through a
        // status check (qrRefreshRequested makes the pending branch reload). Otherwise it reveals
        // the already loaded hosted page.
        openCheckout.setOnClickListener(v -> {
            if (checkoutLoadFailed) {
                qrRefreshRequested = true;
                checkStatus();
                return;
            }
            providerFallback = false;
            showProviderCheckout(false);
        });
        checkoutBack.setOnClickListener(v -> showPaymentStatus());
        amount = getIntent().getIntExtra(KEY_AMOUNT, 0);
        // Both the user and vendor details are needed, because their ids form the pending key and
        // the later session check.
        if (amount <= 0 || PrefManager.getUser() == null
                || PrefManager.getUser().getVendor_details() == null) {
            Toast.makeText(this, "Enter a valid amount and sign in to continue.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        expectedStaff = PrefManager.getUser().getStaff_id();
        expectedVendor = PrefManager.getUser().getVendor_details().getId();
        String parkingName = PrefManager.getUser().getVendor_details().getParking_name();
        if (TextUtils.isEmpty(parkingName)) parkingName = Config.getParkingName(this);
        TextView parking = findViewById(R.id.payment_parking_name);
        // The parking name falls back to Config and is hidden when empty or "NA".
        if (TextUtils.isEmpty(parkingName) || "NA".equalsIgnoreCase(parkingName.trim()))
            parking.setVisibility(View.GONE);
        else parking.setText(parkingName.trim());

        request = new VehiclePePaymentService.CreateRequest();
        request.amount = amount;
        request.purpose = getIntent().getStringExtra("purpose");
        request.parking_type = getIntent().getStringExtra("parking_type");
        request.vehicle_type = getIntent().getStringExtra("vehicle_type");
        request.vehicle_number = getIntent().getStringExtra("vehicle_number");
        request.booking_id = getIntent().getStringExtra("booking_id");
        // An unknown purpose would be labelled "Wallet", but the check below closes the screen for
        // any purpose outside the four constants.
        String purpose = VEHICLE_IN.equals(request.purpose) ? "Vehicle IN"
                : VEHICLE_OUT.equals(request.purpose) ? "Vehicle OUT"
                : MONTHLY_PASS.equals(request.purpose) ? "Monthly pass" : "Wallet";
        ((TextView) findViewById(R.id.payment_purpose)).setText(purpose + " · Zoho UPI");
        TextView booking = findViewById(R.id.payment_booking);
        booking.setText(TextUtils.isEmpty(request.booking_id) ? "Parking payment"
                : "Booking #" + request.booking_id);
        request.start_date = getIntent().getStringExtra("start_date");
        request.end_date = getIntent().getStringExtra("end_date");
        if (TextUtils.isEmpty(request.vehicle_number) || (!VEHICLE_IN.equals(request.purpose)
                && !VEHICLE_OUT.equals(request.purpose) && !MONTHLY_PASS.equals(request.purpose)
                && !WALLET.equals(request.purpose))) {
            Toast.makeText(this, "Payment details are missing.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The vendor, staff, purpose, vehicle, booking and dates are joined with colons, and null
        // fields become "null". The amount is not part, so reopening for the same vehicle and
        // purpose with a different amount finds the same request id. The amount check in the
        // callback then stops a second order.
        pendingKey = "https://thedigitalparking.com/digital-parking/staff/:"
                + PrefManager.getUser().getVendor_details().getId()
                + ":" + PrefManager.getUser().getStaff_id() + ":" + request.purpose
                + ":" + request.vehicle_number + ":" + request.booking_id
                + ":" + request.start_date + ":" + request.end_date;
        SharedPreferences pending = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Reuses the stored request id when one exists. Otherwise it makes a new UUID and stores
        // it with commit, which writes synchronously, so the id is on disk before the create call
        // is sent.
        request.request_id = pending.getString(pendingKey, null);
        if (request.request_id == null) {
            request.request_id = UUID.randomUUID().toString();
            pending.edit().putString(pendingKey, request.request_id).commit();
        }

        ((TextView) findViewById(R.id.payment_amount)).setText("₹" + amount);
        ((TextView) findViewById(R.id.payment_vehicle)).setText(request.vehicle_number);
        // The hosted checkout needs JavaScript and DOM storage. File and content access are off,
        // and http subresources are refused on https pages.
        WebSettings webSettings = checkout.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Rewrites the user agent to a desktop Linux one. For example "Mozilla/5.0 (Linux; Android
        // 14; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/120.0 Mobile
        // Safari/537.36" becomes "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like
        // Gecko) Chrome/120.0 Safari/537.36".
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                .replaceAll("\\(Linux; Android[^)]*\\)", "(X11; Linux x86_64)")
                .replace("; wv", "")
                .replace("Version/4.0 ", "")
                .replace(" Mobile", ""));
        // The renderer receives the WebView, QR image, timer, refresh button and loading view. Its
        // listener switches between the QR panel and the provider page.
        qrRenderer = new UpiQrRenderer(checkout, findViewById(R.id.payment_qr),
                findViewById(R.id.payment_qr_timer), qrRefresh,
                findViewById(R.id.payment_loading), new UpiQrRenderer.Listener() {
            @Override public void onReady() {
                // Returns to the QR panel only if the provider page was shown for input or as
                // fallback. Status text changes only while no retry prompt is visible, so an error
                // message is not overwritten.
                if (providerForInput || providerFallback) showPaymentStatus();
                if (!finished && retry.getVisibility() != View.VISIBLE)
                    status.setText("Scan the QR with any UPI app. Waiting for payment…");
            }

            // When no QR can be drawn, the hosted page is shown instead. providerFallback lets a
            // later onReady hide it again.
            @Override public void onUnavailable() {
                if (finished || retry.getVisibility() == View.VISIBLE) return;
                status.setText("Payment is still pending. Refresh the QR or go back to retry later.");
                providerFallback = true;
                showProviderCheckout(false);
            }

            // The page needs user input, so it is shown with providerForInput set. onReady returns
            // to the QR panel once that is done.
            @Override public void onInputRequired() {
                if (finished || retry.getVisibility() == View.VISIBLE) return;
                status.setText(R.string.upi_contact_required);
                showProviderCheckout(true);
            }
        });
        // install reports whether the QR bridge works. Without it the renderer is stopped and the
        // pending branch shows the hosted page directly.
        qrBridgeAvailable = qrRenderer.install();
        if (!qrBridgeAvailable) qrRenderer.stop();
        // Checks the payment before a new QR is drawn, so a payment already made is found first.
        // The button stays disabled until a reply re-enables it.
        qrRefresh.setOnClickListener(v -> {
            qrRefreshRequested = true;
            qrRefresh.setEnabled(false);
            status.setText("Checking payment before refreshing QR…");
            checkStatus();
        });
        checkout.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if ("https".equals(uri.getScheme()) && "payments.zoho.in".equals(uri.getHost()))
                    return false;
                // Any other navigation is blocked; check the payment status on the server instead.
                handler.removeCallbacks(poll);
                handler.post(poll);
                return true;
            }

            @Override public void onPageFinished(WebView view, String url) {
                // Lets the renderer read the QR once the checkout page has loaded.
                if (qrRenderer != null) qrRenderer.documentReady(url);
            }

            @Override public void onReceivedError(WebView view, WebResourceRequest request,
                                                  WebResourceError error) {
                // Only main-frame errors count, so a failed image or script on the page does not
                // discard the checkout.
                if (request.isForMainFrame()) checkoutFailed();
            }

            @Override public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                                      WebResourceResponse response) {
                // Only 5xx answers for the main frame count as a failed load. 4xx pages stay as
                // they are.
                if (request.isForMainFrame() && response.getStatusCode() >= 500) checkoutFailed();
            }
        });

        service = paymentService();
        createOrResume();
    }

    /**
     * Protected factory, so a subclass can supply a different service.
     */
    protected VehiclePePaymentService paymentService() {
        return VehiclePePaymentService.createService();
    }

    private void setShareCheckoutUrl(String checkoutUrl) {
        shareCheckoutUrl = checkoutUrl;
        findViewById(R.id.payment_share).setEnabled(!TextUtils.isEmpty(checkoutUrl));
    }

    /**
     * Flags the failure so the next pending reply loads the checkout URL again, marks the QR
     * unavailable, and keeps polling.
     */
    private void checkoutFailed() {
        checkoutLoadFailed = true;
        if (qrRenderer != null) qrRenderer.unavailable();
        schedulePoll();
    }

    /**
     * Without an auth token it logs in first and resumes creation afterwards. Wallet payments use
     * their own create endpoint.
     */
    private void createOrResume() {
        if (finished || activeCall != null || loginCall != null) return;
        if (TextUtils.isEmpty(PrefManager.getAuthToken())) {
            restoreSession(true);
            return;
        }
        retry.setVisibility(View.GONE);
        status.setText("Preparing your UPI QR…");
        activeCall = WALLET.equals(request.purpose)
                ? service.walletCreate(request) : service.create(request);
        activeCall.enqueue(callback(true));
    }

    /**
     * creation tells the shared handler whether the reply answers a create or a status call. It
     * chooses the retry target and how failed, expired, 409 and 404 replies are treated.
     */
    private Callback<VehiclePePaymentService.Receipt> callback(final boolean creation) {
        return new Callback<VehiclePePaymentService.Receipt>() {
            @Override public void onResponse(Call<VehiclePePaymentService.Receipt> call,
                                             Response<VehiclePePaymentService.Receipt> response) {
                // Drops replies from cancelled or replaced calls: onDestroy and the new-payment
                // button reset activeCall, so a late reply no longer matches.
                if (call != activeCall || isDestroyed() || finished) return;
                activeCall = null;
                // Re-enables Refresh QR, which was disabled when tapped.
                qrRefresh.setEnabled(true);
                if (response.isSuccessful() && response.body() != null) {
                    creationConflictMessage = null;
                    VehiclePePaymentService.Receipt receipt = response.body();
                    boolean terminal = "failed".equals(receipt.status)
                            || "expired".equals(receipt.status)
                            || "creation_failed".equals(receipt.status);
                    // The order id must equal this screen's request id and the currency must be
                    // INR. A mismatch stops polling and leaves only a status-check retry.
                    if (!request.request_id.equals(receipt.order_id)
                            || !"INR".equals(receipt.currency)) {
                        showRetry("Payment details do not match. Please contact support.", false);
                        return;
                    }
                    // A non-terminal order for another amount means the reused request id still
                    // has an earlier payment open. For example, an order created for ₹50 and
                    // reopened with ₹60 gives 50 != 60 while pending and is blocked. A terminal
                    // one falls through so a new payment can start.
                    if (receipt.amount != amount && !terminal) {
                        showRetry("An earlier payment for ₹" + receipt.amount
                                + " needs to finish first. Restore that amount or contact "
                                + "support; do not pay again.", false);
                        return;
                    }
                    if ("succeeded".equals(receipt.status)) {
                        // Success still needs a full matching receipt before the screen closes.
                        if (!PaymentValidation.hasMatchingReceipt(
                                receipt.order_id, receipt.reference_id, receipt.payment_id,
                                receipt.amount, amount, receipt.currency)) {
                            showRetry("Payment confirmation is incomplete. Retry verification.", false);
                            return;
                        }
                        // finished is set before finish, so any reply or poll that arrives later
                        // is ignored.
                        finished = true;
                        handler.removeCallbacks(poll);
                        // These extras are exactly the ones hasSuccessfulResult checks.
                        Intent result = new Intent().putExtra(KEY_T_ID, receipt.reference_id)
                                .putExtra(KEY_PAYMENT_ID, receipt.payment_id)
                                .putExtra(KEY_ORDER_ID, receipt.order_id)
                                .putExtra(KEY_AMOUNT, receipt.amount)
                                .putExtra("currency", receipt.currency);
                        setResult(RESULT_OK, result);
                        finish();
                        return;
                    }
                    if ("pending".equals(receipt.status)) {
                        // A pending reply ends any connection-recovery streak.
                        recoveryFailures = 0;
                        mayResumeMissingOrder = false;
                        // checkoutLoaded is cleared so a later pending reply carrying a new
                        // checkout_url loads it afresh.
                        if (receipt.checkout_expired) {
                            // Expiry only retires checkout/QR. It is not permission to pay again.
                            setShareCheckoutUrl(null);
                            showPaymentStatus();
                            openCheckout.setVisibility(View.GONE);
                            qrRenderer.stop();
                            checkout.loadUrl("about:blank");
                            checkoutLoaded = false;
                            qrRefreshRequested = false;
                            retry.setVisibility(View.GONE);
                            status.setText("This QR has expired. Checking any payment already made before allowing a new QR…");
                            schedulePoll();
                            return;
                        }
                        // After a load failure, the URL is reloaded automatically at most twice,
                        // and after that only when a refresh was requested. With checkoutReloads
                        // at 0 and then 1 it reloads; at 2 it keeps the failed page until the user
                        // taps Refresh QR or Open.
                        boolean replacementUrl = checkoutLoadFailed
                                && (checkoutReloads < 2 || qrRefreshRequested);
                        // A page that is already loaded is kept unless a replacement is due. A
                        // refresh request then only redraws the QR.
                        if ((checkoutLoaded && !replacementUrl) || TextUtils.isEmpty(receipt.checkout_url)) {
                            if (qrRefreshRequested && qrBridgeAvailable) qrRenderer.refresh();
                        } else {
                            Uri checkoutUri = Uri.parse(receipt.checkout_url);
                            // Only an https URL on the provider's checkout host with a
                            // /hostedcheckout/ path is loaded; anything else stops the flow.
                            if (!"https".equals(checkoutUri.getScheme())
                                    || !"payments.zoho.in".equals(checkoutUri.getHost())
                                    || checkoutUri.getPath() == null
                                    || !checkoutUri.getPath().startsWith("/hostedcheckout/")) {
                                showRetry("Invalid checkout address. Please contact support.", false);
                                return;
                            }
                            if (replacementUrl) checkoutReloads++;
                            checkoutLoadFailed = false;
                            if (qrBridgeAvailable) qrRenderer.loading();
                            setShareCheckoutUrl(receipt.checkout_url);
                            checkout.loadUrl(receipt.checkout_url);
                            // Set before showProviderCheckout, which does nothing while no
                            // checkout is loaded.
                            checkoutLoaded = true;
                            // Without the QR bridge, show the hosted checkout itself.
                            if (!qrBridgeAvailable) showProviderCheckout(false);
                        }
                        openCheckout.setVisibility(checkoutLoaded ? View.VISIBLE : View.GONE);
                        qrRefreshRequested = false;
                        retry.setVisibility(View.GONE);
                        // The text follows the bridge and renderer state: no bridge, QR ready, QR
                        // unavailable, or still preparing.
                        status.setText(!qrBridgeAvailable
                                ? "Open secure Zoho checkout to scan the QR. Waiting for payment…"
                                : qrRenderer.isReady()
                                    ? "Scan the QR with any UPI app. Waiting for payment…"
                                    : qrRenderer.isUnavailable()
                                        ? "Payment is still pending. Tap Refresh QR to check again."
                                        : "Preparing your UPI QR…");
                        // Polls again in five seconds while visible.
                        schedulePoll();
                    } else if (creation && ("failed".equals(receipt.status)
                            || "expired".equals(receipt.status))) {
                        // Re-read the status before treating a created payment as failed/expired.
                        checkStatus();
                    } else if ("failed".equals(receipt.status)
                            || "expired".equals(receipt.status)
                            || "creation_failed".equals(receipt.status)) {
                        // Reached for a status reply, or a creation_failed create reply. It shows
                        // the page as not completed, stops polling, blanks the checkout and offers
                        // a new payment.
                        showPaymentStatus();
                        openCheckout.setVisibility(View.GONE);
                        status.setText("Payment was not completed. You can start a new payment.");
                        setShareCheckoutUrl(null);
                        qrRefreshRequested = false;
                        handler.removeCallbacks(poll);
                        checkout.loadUrl("about:blank");
                        qrRenderer.stop();
                        checkoutLoaded = false;
                        retry.setText("Start new payment");
                        retry.setVisibility(View.VISIBLE);
                        // Starting over stores a new UUID under the same pending key, so the next
                        // create makes a new order instead of resuming the failed one. Counters
                        // and flags reset, and any in-flight call is cancelled first because
                        // createOrResume refuses to start while one exists.
                        retry.setOnClickListener(v -> {
                            handler.removeCallbacks(poll);
                            if (activeCall != null) activeCall.cancel();
                            activeCall = null;
                            recoveryFailures = 0;
                            checkoutReloads = 0;
                            checkoutLoadFailed = false;
                            mayResumeMissingOrder = false;
                            request.request_id = UUID.randomUUID().toString();
                            getSharedPreferences(PREFS, MODE_PRIVATE).edit()
                                    .putString(pendingKey, request.request_id).commit();
                            createOrResume();
                        });
                    } else
                        showRetry("Payment is still being prepared. Retry verification without paying again.", false);
                } else if (response.code() == 401) {
                    // An expired token leads to one re-login, then the same create or status call.
                    restoreSession(creation);
                } else {
                    // The error body is read once, and an IO error leaves it null, which selects
                    // the fallback messages.
                    String body = null;
                    try { if (response.errorBody() != null) body = response.errorBody().string(); }
                    catch (IOException ignored) {}
                    String message = body == null ? null : PaymentApiError.message(response.code(), body);
                    // On a create 409, a status check follows: if the order exists the reply
                    // continues normally, and if it answers 404 the stored message is shown. A
                    // resumable missing order is re-created once automatically after a create that
                    // lost its connection. 408, 429 and 5xx go to backoff recovery, and other
                    // codes show a message.
                    if (creation && response.code() == 409) {
                        creationConflictMessage = message == null
                                ? "The parking details changed. Go back and refresh them before paying."
                                : message;
                        checkStatus();
                    } else if (!creation && response.code() == 404
                            && creationConflictMessage != null) {
                        showRetry(creationConflictMessage, true);
                    } else if (!creation && PaymentApiError.canResumeMissingOrder(response.code(), body)) {
                        // mayResumeMissingOrder is cleared so only one automatic re-creation
                        // follows each interrupted create.
                        if (mayResumeMissingOrder && recoveryFailures <= 5) {
                            mayResumeMissingOrder = false;
                            createOrResume();
                        } else {
                            showRetry("The QR was not created. Tap Retry to prepare it using the same payment reference.", true);
                        }
                    } else if (response.code() == 408 || response.code() == 429 || response.code() >= 500)
                        recoverConnection(creation, response.code() == 429);
                    else showRetry(message != null ? message : response.code() == 401
                            ? "Please sign in again."
                            : response.code() == 404
                            ? "Payment endpoint was not found (404). Contact support with this app version."
                            : response.code() == 503
                            ? "UPI connection is temporarily unavailable (503). Retry using the same payment reference."
                            : "Payment could not be checked. Retry to check the same payment.", creation);
                }
            }

            // Network failures go to backoff recovery. Calls cancelled in onDestroy also end here
            // but are dropped by the activeCall check.
            @Override public void onFailure(Call<VehiclePePaymentService.Receipt> call, Throwable t) {
                if (call != activeCall || isDestroyed() || finished) return;
                activeCall = null;
                recoverConnection(creation, false);
            }
        };
    }

    /**
     * started keeps polls from running while the screen is hidden. Wallet payments use their own
     * status endpoint.
     */
    private void checkStatus() {
        if (!started || finished || request == null || service == null
                || activeCall != null || loginCall != null) return;
        activeCall = WALLET.equals(request.purpose)
                ? service.walletStatus(request.request_id)
                : service.status(request.request_id);
        activeCall.enqueue(callback(false));
    }

    /**
     * Uses the stored login credentials at most once per activity. The JSON of user_login and
     * password is sent as the single "request" field. Polling pauses while the login runs, and on
     * success the same step continues.
     */
    private void restoreSession(final boolean resumeCreation) {
        if (loginCall != null || finished) return;
        String username = Config.getUserName(this), password = Config.getUserPassword(this);
        if (sessionRefreshAttempted || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showRetry("Your staff session could not be restored. Please log out and sign in again.", resumeCreation);
            return;
        }
        sessionRefreshAttempted = true;
        handler.removeCallbacks(poll);
        status.setText("Restoring your staff session…");
        retry.setVisibility(View.GONE);
        Map<String, String> body = new HashMap<>();
        body.put("user_login", username);
        body.put("password", password);
        Map<String, String> request = new HashMap<>();
        request.put("request", new Gson().toJson(body));
        loginCall = RestAdapter.getAdapter().getLoginDetails(request);
        loginCall.enqueue(new Callback<LoginModel>() {
            @Override public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                if (call != loginCall || isDestroyed() || finished) return;
                loginCall = null;
                LoginModel login = response.body();
                LoginModel.ResponseBean apiResponse = login == null ? null : login.getResponse();
                LoginModel.ResponseBean.ResultBean user = apiResponse == null
                        ? null : apiResponse.getResult();
                // The new token is accepted only for a successful reply with error code 200, a
                // user with vendor details, a user status other than "0", and a matching staff
                // session.
                if (!response.isSuccessful() || apiResponse == null
                        || apiResponse.getError_code() != 200 || user == null
                        || user.getVendor_details() == null
                        || "0".equals(user.getVendor_details().getUser_status())
                        || !PaymentValidation.isSameStaffSession(apiResponse.getToken(),
                        expectedStaff, expectedVendor, user.getStaff_id(),
                        user.getVendor_details().getId())) {
                    showRetry("Your staff session could not be restored. Please log out and sign in again.",
                            resumeCreation);
                    return;
                }
                // The token is saved before retrying, since createOrResume checks for it.
                PrefManager.saveAuthToken(apiResponse.getToken());
                if (resumeCreation) createOrResume();
                else checkStatus();
            }

            // A login that cannot connect is not retried automatically, because
            // sessionRefreshAttempted is already set.
            @Override public void onFailure(Call<LoginModel> call, Throwable t) {
                if (call != loginCall || isDestroyed() || finished) return;
                loginCall = null;
                showRetry("Could not reconnect your staff session. Check your connection, "
                        + "then reopen UPI.", resumeCreation);
            }
        });
    }

    /**
     * Replaces any queued poll, so calling it repeatedly never stacks polls.
     */
    private void schedulePoll() {
        handler.removeCallbacks(poll);
        if (started && !finished) handler.postDelayed(poll, 5000);
    }

    /**
     * The delay doubles from 2 s and is capped at 30 s, and a 429 always waits 30 s. Failures 1 to
     * 5 wait 2, 4, 8, 16 and 30 s (32 is capped). After the sixth failure no poll is scheduled and
     * only the Check again button remains. mayResumeMissingOrder records that a create failed
     * here.
     */
    private void recoverConnection(boolean creation, boolean rateLimit) {
        mayResumeMissingOrder |= creation;
        recoveryFailures++;
        qrRefresh.setEnabled(true);
        status.setText("Connection interrupted. Checking the same payment again; do not pay twice.");
        openCheckout.setVisibility(checkoutLoaded ? View.VISIBLE : View.GONE);
        retry.setText("Check again");
        retry.setVisibility(View.VISIBLE);
        retry.setOnClickListener(v -> checkStatus());
        handler.removeCallbacks(poll);
        if (started && !finished && recoveryFailures <= 5) {
            long delay = rateLimit ? 30_000L
                    : Math.min(30_000L, 2_000L << (recoveryFailures - 1));
            handler.postDelayed(poll, delay);
        }
    }

    /**
     * Stops polling and returns to the status panel. Retry re-creates when creation is true and
     * otherwise checks status.
     */
    private void showRetry(String message, boolean creation) {
        showPaymentStatus();
        openCheckout.setVisibility(View.GONE);
        qrRefreshRequested = false;
        qrRefresh.setEnabled(true);
        handler.removeCallbacks(poll);
        status.setText(message);
        retry.setText("Retry");
        retry.setVisibility(View.VISIBLE);
        retry.setOnClickListener(v -> {
            retry.setVisibility(View.GONE);
            if (creation) createOrResume();
            else checkStatus();
        });
    }

    /**
     * Makes the hidden checkout visible, focusable and readable to accessibility services, over
     * the QR panel.
     */
    private void showProviderCheckout(boolean inputRequired) {
        if (finished || !checkoutLoaded) return;
        providerForInput = inputRequired;
        qrPanel.setVisibility(View.GONE);
        checkout.setAlpha(1f);
        checkout.setFocusable(true);
        checkout.setFocusableInTouchMode(true);
        checkout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        checkoutBack.setVisibility(View.VISIBLE);
    }

    private void showPaymentStatus() {
        providerForInput = false;
        providerFallback = false;
        qrPanel.setVisibility(View.VISIBLE);
        // Keep the checkout loaded for polling, but hidden and unfocusable
        // underneath the status/retry controls.
        checkout.setAlpha(0f);
        checkout.setFocusable(false);
        checkout.setFocusableInTouchMode(false);
        checkout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        checkoutBack.setVisibility(View.GONE);
    }

    /**
     * Triggers an immediate status check on each return to the screen. On the first start the
     * create call from onCreate is still in flight, so that check does nothing.
     */
    @Override protected void onStart() {
        super.onStart();
        started = true;
        if (checkout != null) checkout.onResume();
        if (qrRenderer != null) qrRenderer.resume();
        if (request != null) checkStatus();
    }

    /**
     * Polling stops here, and replies that arrive while stopped do not reschedule it, because
     * schedulePoll and recoverConnection check started.
     */
    @Override protected void onStop() {
        started = false;
        handler.removeCallbacks(poll);
        if (qrRenderer != null) qrRenderer.pause();
        if (checkout != null) checkout.onPause();
        super.onStop();
    }

    /**
     * Calls are cancelled and nulled so their callbacks return early. The renderer is destroyed
     * before the WebView it uses.
     */
    @Override protected void onDestroy() {
        handler.removeCallbacks(poll);
        if (activeCall != null) activeCall.cancel();
        activeCall = null;
        if (loginCall != null) loginCall.cancel();
        loginCall = null;
        if (qrRenderer != null) qrRenderer.destroy();
        if (checkout != null) checkout.destroy();
        super.onDestroy();
    }
}
