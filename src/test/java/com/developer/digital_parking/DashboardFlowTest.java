/*
 * Robolectric tests that drive WelcomeActivity against a TestServer that is started fresh for each
 * test and stopped afterwards. Each test signs a user in on the server and builds the dashboard.
 * It uses settle to run the main looper until asynchronous replies have landed, then clicks views
 * and checks the next started activity, toasts, dialogs and the stored session. A table ties every
 * drawer label to the screen it must open. The other tests cover hidden rows for a cashier, wallet
 * and plan payment, logout, a disabled staff, a QR scan result and the update screen.
 */
package com.developer.digital_parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.VehicleInRequestModel;
import com.developer.digital_parking.ui.activity.AccountDeletionActivity;
import com.developer.digital_parking.ui.activity.AddMoneyActivity;
import com.developer.digital_parking.ui.activity.LoginActivity;
import com.developer.digital_parking.ui.activity.MonthlyPassActivity;
import com.developer.digital_parking.ui.activity.ParkingPassesActivity;
import com.developer.digital_parking.ui.activity.ParkingPaymentsActivity;
import com.developer.digital_parking.ui.activity.PlayUpdateActivity;
import com.developer.digital_parking.ui.activity.UserProfileActivity;
import com.developer.digital_parking.ui.activity.VehicleHistryActivity;
import com.developer.digital_parking.ui.activity.VehicleInOutActivity;
import com.developer.digital_parking.ui.activity.WelcomeActivity;
import com.developer.digital_parking.ui.printer.PrinterSettingsActivity;
import com.developer.digital_parking.util.PrefManager;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The dashboard, its drawer, logout, plan payment, scan result and app update. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFlowTest {
    /**
     * Fresh for each test, because setUp starts it and tearDown stops it, so one test's sign-in or
     * disabled staff cannot leak into the next.
     */
    private TestServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs user in with password pass123, then sets up the dashboard and waits until its status
     * reads "Updated". It then drains every queued started-activity intent, so a later
     * getNextStartedActivity returns only what the test's own click started.
     */
    private WelcomeActivity dashboard(String user) {
        server.signIn(user, "pass123");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Let the profile refresh and the summary arrive, then forget the Bluetooth prompt.
        settle(() -> "Updated".equals(text(activity, R.id.dashboard_status)));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    /** Runs the main looper, moving its clock on so animations end, until the condition holds. */
    private static void settle(BooleanSupplier condition) {
        // A real-time deadline of 10 s, separate from the looper's clock, which idleFor moves on
        // in 50 ms steps.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                // The short real sleep lets background threads, such as network calls, make
                // progress between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String text(Activity activity, int id) {
        // Assumes that id names a TextView; any other view type fails with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The inflated row that holds the label: the nearest ancestor with a click listener. */
    private static View rowOf(View label) {
        // Climbs through the parents until one has a click listener; a label with no clickable
        // ancestor ends in an exception at the top of the hierarchy.
        View v = label;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void dashboardShowsParkingAndSummaryAndEachDrawerRowOpensItsScreen() {
        WelcomeActivity activity = dashboard("staff1");
        assertEquals("City Centre Parking", text(activity, R.id.dashboard_parking));
        assertEquals("Today's collection", text(activity, R.id.kpi_title));
        assertEquals("Entries 0", text(activity, R.id.kpi_entries));

        // Each pair is a drawer label and the activity class its row must start. Several labels
        // share a screen, e.g. Vehicle IN and Vehicle OUT both open VehicleInOutActivity.
        Object[][] rows = {
                {"Vehicle IN", VehicleInOutActivity.class}, {"Vehicle OUT", VehicleInOutActivity.class},
                {"Scan QR", ScannerActivity.class}, {"Add monthly pass", MonthlyPassActivity.class},
                {"Monthly passes", ParkingPassesActivity.class}, {"Vehicle history", VehicleHistryActivity.class},
                {"Payment history", ParkingPaymentsActivity.class}, {"UPI collections", ParkingPaymentsActivity.class},
                {"Wallet", AddMoneyActivity.class}, {"Printer settings", PrinterSettingsActivity.class},
                {"Check for Update", PlayUpdateActivity.class}, {"Profile", UserProfileActivity.class},
                {"Help & support", HelpSupport.class}, {"Privacy & data", AccountDeletionActivity.class}};
        for (Object[] r : rows) {
            View row = rowOf(labelIn(activity, (String) r[0]));
            assertEquals(r[0] + " visible", View.VISIBLE, row.getVisibility());
            // getNextStartedActivity removes the intent it returns, so each row's check sees only
            // the intent from its own click.
            row.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals((String) r[0], ((Class<?>) r[1]).getName(), next.getComponent().getClassName());
        }
    }

    private static View labelIn(WelcomeActivity activity, String label) {
        List<View> views = new ArrayList<>();
        // Gathers every descendant of the drawer options with SignInFlowTest.collect, then matches
        // tv_label views by their text.
        SignInFlowTest.collect(activity.findViewById(R.id.layout_options), views);
        for (View v : views) {
            // contentEquals compares against the CharSequence from getText, which need not be a
            // String.
            if (v.getId() == R.id.tv_label && label.contentEquals(((TextView) v).getText())) return v;
        }
        throw new AssertionError("No drawer row " + label);
    }

    @Test
    public void cashierWithoutPaymentSummarySeesNoPaymentRowsOrTiles() {
        // Rows hidden by permission stay in the hierarchy as GONE, so labelIn still finds them and
        // the test can read their visibility.
        WelcomeActivity activity = dashboard("cashier");
        for (String label : new String[] {"Payment history", "UPI collections"}) {
            assertEquals(label, View.GONE, rowOf(labelIn(activity, label)).getVisibility());
        }
        for (int id : new int[] {R.id.dashboard_cash, R.id.dashboard_upi, R.id.dashboard_fastag,
                R.id.cardViewContact, R.id.nav_payment_hist}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The history row and the Vehicle IN tile stay visible, showing that the hiding is
        // selective.
        assertEquals(View.VISIBLE, rowOf(labelIn(activity, "Vehicle history")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardViewVehicleIn).getVisibility());
    }

    @Test
    public void drawerLoadsWalletInvoiceAndPlanAndPayOpensCheckoutWithoutKey() {
        WelcomeActivity activity = dashboard("staff1");
        // Robolectric does not run the slide animation, so the drawer opens without one.
        activity.drawer.openDrawer(GravityCompat.START, false);
        // The invoice amount and plan name are read right after the wallet balance appears, with
        // no separate wait for them.
        settle(() -> "₹250".contentEquals(activity.tvAmount.getText()));
        assertEquals("₹499", activity.tvInvoiceAmount.getText().toString());
        assertEquals("Standard", activity.tv_plan_name.getText().toString());

        // With no Razorpay key configured the checkout does not open, but the invoice data is
        // still set and a toast names the missing key.
        activity.payInvoice.performClick();
        assertEquals("499", activity.invoiceData.getSubscription_amount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Razorpay API key"));

        // A payment reported by the checkout is recorded on the server and clears the invoice.
        activity.onPaymentSuccess("pay_test1");
        // Waits until the server has recorded the payment and the invoice amount shows ₹0.
        settle(() -> "₹0".contentEquals(activity.tvInvoiceAmount.getText()));
        assertEquals("Plan payment recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksTellsServerClearsSessionAndQueuedRows() {
        WelcomeActivity activity = dashboard("staff1");
        // Stores one VehicleInRequestModel row, which logout must delete.
        new VehicleInRequestModel().save();
        activity.findViewById(R.id.tv_logout).performClick();
        // Logout first asks for confirmation; pressing the positive button confirms it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the click before settle waits for the activity to finish.
        shadowOf(Looper.getMainLooper()).idle();
        settle(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The session user and token, the Config user name and the local row table must all be
        // empty after logout.
        assertNull(PrefManager.getUser());
        assertTrue(PrefManager.getAuthToken().isEmpty());
        assertTrue(Config.getUserName(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(0, VehicleInRequestModel.count(VehicleInRequestModel.class));
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileWithLoginStatusZeroLogsOut() {
        server.signIn("staff1", "pass123");
        // The staff is disabled on the server after signing in, so the profile refresh when the
        // dashboard starts reports login status zero.
        server.server.disableStaff("staff1");
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        settle(() -> c.get().isFinishing());
        assertNull(PrefManager.getUser());
        // Skips started intents that have no component until it reaches the one that names the
        // login screen.
        Intent next;
        do next = shadowOf(c.get()).getNextStartedActivity();
        while (next != null && next.getComponent() == null);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scanResultDialogOkPassesTheTextAsVal() {
        WelcomeActivity activity = dashboard("staff1");
        // Calls the result handler directly with the SCAN_RESULT extra that ZXing's integrator
        // reads, as if a scan had returned that text.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "KA01AB1234"));
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Presses the negative-role button; the checks below show that it is the one that goes on
        // to QRVehcileInActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRVehcileInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("KA01AB1234", next.getStringExtra("val"));
    }

    @Test
    public void appUpdateScreenFromDrawerFallsBackToPlayStore() {
        WelcomeActivity activity = dashboard("staff1");
        rowOf(labelIn(activity, "Check for Update")).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Builds the update screen from the exact intent that the drawer row started, so its
        // extras carry over.
        PlayUpdateActivity update = Robolectric.buildActivity(PlayUpdateActivity.class, open).setup().get();
        // Waits until the screen shows its Play Store button, the fallback path this test expects.
        settle(() -> update.findViewById(R.id.update_store).getVisibility() == View.VISIBLE);
        // Some status text must be shown alongside the fallback.
        assertFalse(text(update, R.id.update_status).isEmpty());
        update.findViewById(R.id.update_store).performClick();
        // The store button must open a market URI for this app's package.
        assertEquals("market://details?id=com.developer.digital_parking",
                shadowOf(update).getNextStartedActivity().getDataString());
    }
}
