/*
 * Drives MonthlyPassActivity under Robolectric against a local TestServer, with a BluetoothService
 * installed in MyApplication as the printer. The tests check what reaches the server's passes and
 * entries lists, what gets printed, and what the screen shows. Each test starts signed in, with a
 * screen whose rate lookup has already answered. It then picks a vehicle chip, fills the form,
 * chooses a payment and submits. The tap and pickVehicle helpers idle the main Looper after each
 * click so posted UI work runs before assertions, while await polls for answers that arrive off
 * the main thread. success reads the pass-created dialog, which also serves as the signal that the
 * server call has finished.
 */
package com.developer.digital_parking.ui.activity;

import static com.developer.digital_parking.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.TestServer;
import com.developer.digital_parking.ui.dialog.AddCompanyActivity;
import com.developer.digital_parking.ui.dialog.CompanyEvent;
import com.developer.digital_parking.ui.dialog.CompanyScreenTest;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.SpHelper;
import com.hoin.btsdk.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Monthly pass: server rates, cash, free + IN and UPI passes through MonthlyPassActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonthlyPassScreenTest {
    private TestServer api;
    /**
     * The same service object is handed to the screen through MyApplication.mBluetoothService, and
     * its printed() bytes show whether a slip went out.
     */
    private BluetoothService printer;
    private MonthlyPassActivity screen;

    @Before
    public void start() {
        api = TestServer.start();
        api.signIn("staff1", "pass123");
        printer = new BluetoothService(RuntimeEnvironment.getApplication(), null);
        printer.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        MyApplication.mBluetoothService = printer;
        MyApplication.getInstance().disconnected = false;
        screen = Robolectric.buildActivity(MonthlyPassActivity.class).setup().get();
        // Waits until the rate hint no longer starts with "Getting", so every test begins after
        // the rate lookup has answered.
        await(() -> !text(R.id.pass_rate_hint).startsWith("Getting"));
    }

    @After
    public void stop() {
        // The printer is a static field, so it is cleared here to stop a later test from finding
        // this test's service; then the server is stopped.
        MyApplication.mBluetoothService = null;
        api.stop();
    }

    @Test
    public void cashPassIsStoredPrintedAndConfirmed() throws ParseException {
        // The end-date view reads "Until\n" followed by the date, so stripping that prefix leaves
        // a "yyyy-MM-dd HH:mm" value to compare with the stored end_date.
        String until = text(R.id.tvEndDate).substring("Until\n".length());
        assertDaysAhead(30, until);
        pickVehicle("4W");
        assertEquals("1000", text(R.id.mEditTextAmt));
        fill("KA01AB1234", "9876543210");
        tap(R.id.ll_cash);
        tap(R.id.mButtonMonthlyPass);
        // Waits for both the success dialog and printed bytes before the server's stored pass is
        // read.
        await(() -> success() != null && printer.printed().length > 0);
        Map<String, Object> pass = api.server.passes().get(0);
        assertEquals("KA01AB1234", pass.get("vehicle_number"));
        assertEquals("9876543210", pass.get("mobile_number"));
        assertEquals("1000", pass.get("amount"));
        assertEquals("Paid", pass.get("pass_type"));
        assertEquals("cash", pass.get("payment_type"));
        assertEquals(until, pass.get("end_date"));
        // Submitting with mButtonMonthlyPass creates only the pass and no vehicle IN; the
        // free-pass test submits with btn_submit_in and does get an entry.
        assertTrue(api.server.entries().isEmpty());
        assertEquals("Monthly pass " + pass.get("pass_id") + " created for KA01AB1234 till " + until + ".", success());
    }

    @Test
    public void freePassWithInNeedsNoPaymentAndRecordsTheEntry() {
        pickVehicle("4W");
        fill("KA01AB1234", "9876543210");
        tap(R.id.pass_free);
        // Choosing free hides the payment choice and sets the amount to 0, so btn_submit_in can be
        // tapped without choosing a payment.
        assertEquals(View.GONE, screen.findViewById(R.id.payment_type_layout).getVisibility());
        assertEquals("0", text(R.id.mEditTextAmt));
        tap(R.id.btn_submit_in);
        await(() -> success() != null && printer.printed().length > 0);
        assertEquals("Free", api.server.passes().get(0).get("pass_type"));
        // The IN path stores the pass and an entry for the same vehicle, and also confirms with a
        // toast.
        assertEquals("KA01AB1234", api.server.entries().get(0).get("vehicle_number"));
        assertTrue(ShadowToast.showedToast("Vehicle Booked Successfully.."));
    }

    @Test
    public void upiPaymentCreatesThePassWithItsIdsAndLocksTheFields() {
        pickVehicle("4W");
        fill("KA01AB1234", "9876543210");
        tap(R.id.ll_upi);
        // Tapping UPI starts PaymentActivity for a result instead of submitting; the intent
        // carries the amount as an int (1000) and the purpose "monthly_pass".
        Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(1000, pay.getIntExtra(PaymentActivity.KEY_AMOUNT, 0));
        assertEquals("monthly_pass", pay.getStringExtra("purpose"));
        // Robolectric does not launch started activities by itself, so the payment screen is built
        // here from the recorded intent.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        await(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // Reads the order id the payment screen stored in the pending payments preferences; taking
        // the first value assumes exactly one pending order.
        String order = (String) payment.getSharedPreferences("pending_zoho_payments", 0).getAll().values().iterator().next();
        api.server.markPaid(order);
        // Marks the order paid at the server, then advances the main looper's fake clock by 5
        // seconds so the payment screen's scheduled work can run and finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(payment::isFinishing);
        // Hands PaymentActivity's result code and data back to the pass screen against the
        // original request intent, as the system would.
        shadowOf(screen).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        await(() -> success() != null);
        // The stored pass must carry the order id plus the payment_id and t_id extras of the
        // result, the latter saved as transaction_id.
        Map<String, Object> pass = api.server.passes().get(0);
        assertEquals("upi", pass.get("payment_type"));
        assertEquals(order, pass.get("zoho_order_id"));
        assertEquals(shadowOf(payment).getResultIntent().getStringExtra("payment_id"), pass.get("payment_id"));
        assertEquals(shadowOf(payment).getResultIntent().getStringExtra("t_id"), pass.get("transaction_id"));
        // What was paid for can no longer change.
        for (int id : new int[]{R.id.mEditTextVehNum, R.id.mEditTextMobile, R.id.pass_rate, R.id.mEditTextAmt,
                R.id.pass_paid, R.id.btn_seven_day, R.id.spr_company})
            assertFalse(screen.findViewById(id).isEnabled());
        RecyclerView types = screen.findViewById(R.id.rv_vehicle_type);
        // After payment, a vehicle chip click leaves the paid amount at 1000, and tapping cash
        // does not select it, so the paid choice cannot be swapped.
        types.getChildAt(0).performClick();
        idle();
        assertEquals("1000", text(R.id.mEditTextAmt));
        tap(R.id.ll_cash);
        assertEquals(View.GONE, screen.findViewById(R.id.cash_selected).getVisibility());
    }

    @Test
    public void aNewRateClearsThePaymentAndOnlyServerRatesPass() {
        pickVehicle("TRUCK");
        fill("KA01AB1234", "");
        // Before a rate is chosen the amount is empty and the submit button is disabled.
        assertEquals("", text(R.id.mEditTextAmt));
        assertFalse(screen.findViewById(R.id.mButtonMonthlyPass).isEnabled());
        ((EditText) screen.findViewById(R.id.mEditTextAmt)).setText("3200");
        // Typing 3200 does not make a pass: the tap stores nothing and the amount field is emptied
        // again.
        tap(R.id.mButtonMonthlyPass);
        assertTrue(api.server.passes().isEmpty());
        assertEquals("", text(R.id.mEditTextAmt));

        Spinner rate = screen.findViewById(R.id.pass_rate);
        rate.setSelection(1);
        idle();
        // For TRUCK, spinner position 1 gives 3000 and position 2 gives 3500 with this server's
        // rates.
        assertEquals("3000", text(R.id.mEditTextAmt));
        tap(R.id.ll_cash);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cash_selected).getVisibility());
        rate.setSelection(2);
        idle();
        assertEquals("3500", text(R.id.mEditTextAmt));
        // Changing the rate drops the cash payment chosen for the old rate, so the next submit
        // asks for a payment and stores nothing.
        assertEquals(View.GONE, screen.findViewById(R.id.cash_selected).getVisibility());
        tap(R.id.mButtonMonthlyPass);
        assertEquals("Please select payment first", ShadowToast.getTextOfLatestToast());
        assertTrue(api.server.passes().isEmpty());
    }

    @Test
    public void aCompanysValidityIsApplied() throws ParseException {
        // Seeds one saved company, Expo, with custom dates, so the company spinner has an entry to
        // pick later in the test.
        SpHelper.saveCompany(screen, Collections.singletonList(new CompanyEvent("c1", "Expo", "9123456789",
                "2030-01-01 10:00", "2030-01-03 18:00", AddCompanyActivity.PassType.CUSTOM)));
        tap(R.id.btn_add_company);
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Adding a company opens AddCompanyActivity for a result; it is built from that intent,
        // filled in and given a 7-day validity.
        AddCompanyActivity company = Robolectric.buildActivity(AddCompanyActivity.class, add).setup().get();
        ((EditText) company.findViewById(R.id.et_company_name)).setText("Acme");
        ((EditText) company.findViewById(R.id.et_mobile)).setText("9876543210");
        company.findViewById(R.id.btn_seven_day).performClick();
        company.findViewById(R.id.btn_submit).performClick();
        assertTrue(company.isFinishing());
        // Returning its result fills the company name and mobile on the pass screen and moves the
        // end date 7 days ahead.
        shadowOf(screen).receiveResult(add, shadowOf(company).getResultCode(), shadowOf(company).getResultIntent());
        idle();
        assertEquals("Acme", text(R.id.et_company_name));
        assertEquals("9876543210", text(R.id.mEditTextMobile));
        assertDaysAhead(7, text(R.id.tvEndDate).substring("Until\n".length()));

        // A custom-dated company keeps its own dates, and the pass gets them.
        ((Spinner) screen.findViewById(R.id.spr_company)).setSelection(1);
        idle();
        // The picked entry's contact, 9123456789, replaces the mobile typed earlier.
        assertEquals("9123456789", text(R.id.mEditTextMobile));
        assertEquals("From\n2030-01-01 10:00", text(R.id.tvStartDate));
        pickVehicle("4W");
        ((EditText) screen.findViewById(R.id.mEditTextVehNum)).setText("KA01AB1234");
        tap(R.id.ll_cash);
        tap(R.id.mButtonMonthlyPass);
        await(() -> success() != null);
        // The stored pass takes its company name, start and end from Expo's custom dates rather
        // than a default length.
        Map<String, Object> pass = api.server.passes().get(0);
        assertEquals("Expo", pass.get("company_name"));
        assertEquals("2030-01-01 10:00", pass.get("start_date"));
        assertEquals("2030-01-03 18:00", pass.get("end_date"));
    }

    @Test
    public void aCustomRangeRunsFromTheFirstDaysStartToTheLastDaysEnd() {
        TimeZone zone = TimeZone.getDefault();
        // UTC midnight of 2031-01-10 is 2031-01-09 19:00 in New York, so the expected local dates
        // hold only if the picker's values are read as UTC days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            tap(R.id.btn_custom);
            CompanyScreenTest.pickRange(screen.getSupportFragmentManager(), "2031-01-10", "2031-01-12");
            assertEquals("From\n2031-01-10 00:00", text(R.id.tvStartDate));
            assertEquals("Until\n2031-01-12 23:59", text(R.id.tvEndDate));
        } finally {
            // Restoring in finally keeps the changed default zone from leaking into later tests in
            // the same JVM.
            TimeZone.setDefault(zone);
        }
    }

    /** The message of the pass-created dialog once it shows. */
    private static String success() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null while no dialog is showing, so it can be polled with await; a shown dialog
        // without a message view also gives null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Clicks every laid-out chip whose label matches; if none matches, nothing is clicked and the
     * test goes on with no vehicle chosen.
     */
    private void pickVehicle(String type) {
        RecyclerView types = screen.findViewById(R.id.rv_vehicle_type);
        for (int i = 0; i < types.getChildCount(); i++) {
            View chip = types.getChildAt(i);
            if (type.equals(((TextView) chip.findViewById(R.id.type_label)).getText().toString())) chip.performClick();
        }
        idle();
    }

    private void fill(String vehicle, String mobile) {
        ((EditText) screen.findViewById(R.id.mEditTextVehNum)).setText(vehicle);
        ((EditText) screen.findViewById(R.id.mEditTextMobile)).setText(mobile);
    }

    private void tap(int id) {
        // The looper is idled after the click so the handlers the click posted have run before the
        // caller asserts.
        screen.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date shown is the given number of days from now, to the minute the screen took it. */
    static void assertDaysAhead(int days, String date) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Parses in the default zone and locale, as the screen shows it; a date that does not
        // parse throws ParseException.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(date).getTime();
        // The two-minute tolerance allows for the minute-truncated display and the time between
        // the screen's clock read and this one. For example, a date shown as 10:00 against now
        // plus 30 days at 10:01:30 is 90,000 ms off and passes.
        assertTrue(date, Math.abs(c.getTimeInMillis() - shown) < 120_000);
    }
}
