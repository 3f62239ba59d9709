/*
 * Runs the vehicle IN flow of VehicleInOutActivity and the standalone VehicleInDialog under
 * Robolectric against a local TestServer, with a BluetoothService installed in MyApplication as
 * the printer. Tests type the plate on the screen's own number keyboard, pick a vehicle chip and a
 * booking type, choose cash or UPI and submit, then read the stored entry from the server. UPI
 * goes through a PaymentActivity built by hand, whose order is marked paid at the server before
 * its result is fed back to the host. Further cases cover recreation during payment, a host
 * destroyed before the answer, blocked plates and staff rights, delivery photos, stale quotes and
 * the staff box.
 */
package com.developer.digital_parking.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.TestServer;
import com.developer.digital_parking.model.BaseResponse;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.ui.activity.PaymentActivity;
import com.developer.digital_parking.ui.activity.VehicleInOutActivity;
import com.developer.digital_parking.ui.dialog.VehicleInDialog;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.NumberKeyboard;
import com.developer.digital_parking.util.PrefManager;
import com.developer.digital_parking.util.VehicleInPhotoPolicy;
import com.hoin.btsdk.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Vehicle IN (VehicleInOutActivity + FragmentVehicleIn) and VehicleInDialog against the local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleInScreenTest {
    /**
     * The application context, used to read the shared preferences and strings the screens also
     * use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private TestServer api;
    /**
     * The signed-in user as the server returned it; one test edits its capabilities and saves it
     * back.
     */
    private LoginModel login;
    private BluetoothService printer;

    @Before
    public void start() {
        api = TestServer.start();
        login = api.signIn("staff1", "pass123");
        printer = new BluetoothService(app, null);
        printer.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        MyApplication.mBluetoothService = printer;
    }

    @After
    public void stop() {
        MyApplication.mBluetoothService = null;
        api.stop();
    }

    private static void settle() {
        // Advances the paused main looper by 100 ms of fake time, which also runs delayed tasks
        // due in that window, unlike a plain idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static VehicleInOutActivity open() {
        return openScreen().get();
    }

    /**
     * Returns the controller rather than the activity, for tests that recreate or destroy the
     * screen; settle lets its first posted work run.
     */
    private static ActivityController<VehicleInOutActivity> openScreen() {
        ActivityController<VehicleInOutActivity> screen = Robolectric.buildActivity(VehicleInOutActivity.class).setup();
        settle();
        return screen;
    }

    /** Types on the screen's number keyboard, key by key ("⌫" deletes). */
    private static void type(Activity activity, String keys) {
        View keyboard = activity.findViewById(R.id.number_keyboard);
        // Each key is found by a view tag equal to its character, so a character with no key gives
        // null and a NullPointerException.
        for (char key : keys.toCharArray()) keyboard.findViewWithTag(String.valueOf(key)).performClick();
    }

    /**
     * Clicks the matching vehicle chips, then selects the booking item equal to bookingType; an
     * unknown name leaves that choice unchanged.
     */
    private static void pick(Activity activity, String vehicleType, String bookingType) {
        RecyclerView grid = activity.findViewById(R.id.rv_vehicle_type);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View chip = grid.getChildAt(i);
            if (vehicleType.contentEquals(((TextView) chip.findViewById(R.id.type_label)).getText())) chip.performClick();
        }
        Spinner booking = activity.findViewById(R.id.spr_booking_type);
        // Matches only spinner items that equal the given String.
        for (int i = 0; i < booking.getCount(); i++)
            if (bookingType.equals(booking.getItemAtPosition(i))) booking.setSelection(i);
        settle();
    }

    /**
     * Does not run the looper; callers settle or await after it.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view so it can reach a snackbar's text, and gives null when the
        // view is absent, so await can poll for a snackbar that has not appeared yet.
        View view = activity.getWindow().getDecorView().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Opens the payment screen for the quote, pays its order at the local server and checks it. */
    private PaymentActivity payAtServer(Intent payment) {
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        TestServer.awaitAnswers();   // the order is created and the screen has the answer
        // Takes the only pending order id from the preferences the payment screen wrote, which
        // assumes there is exactly one.
        api.server.markPaid((String) app.getSharedPreferences("pending_zoho_payments", Context.MODE_PRIVATE)
                .getAll().values().iterator().next());
        // Once the order is paid, the check button is expected to finish the screen; the caller
        // still has to hand its result to the host.
        tap(pay, R.id.payment_check);
        TestServer.await(pay::isFinishing);
        return pay;
    }

    /** The stored entry, once the screen has taken the answer: the slip is printed last. */
    private Map<String, Object> awaitEntry() {
        // Waiting for the print toast rather than the entry list means the whole answer, printing
        // included, has been handled; get(0) assumes a single entry.
        TestServer.await(() -> "Slip sent to printer.".equals(ShadowToast.getTextOfLatestToast()));
        return api.server.entries().get(0);
    }

    @Test
    public void cashEntryIsQuotedStoredPrintedAndTheFormCleared() {
        VehicleInOutActivity activity = open();
        type(activity, "KA01AB1234");
        pick(activity, "4W", "Direct");
        tap(activity, R.id.btn_submit);
        // The first submit without a payment quotes the amount, ₹50 for 4W Direct, and asks for
        // Cash or UPI without storing anything.
        TestServer.await(() -> "Collect at IN: ₹50".equals(text(activity, R.id.tv_cash)));
        assertEquals("Select Cash or UPI to collect the IN amount.", ShadowToast.getTextOfLatestToast());
        assertTrue(api.server.entries().isEmpty());
        tap(activity, R.id.ll_cash);
        tap(activity, R.id.btn_submit);
        // The second submit, with cash, stores serial 1 and the quoted 50, prints, clears the
        // plate and the cash tick, and shows the booked snackbar.
        Map<String, Object> entry = awaitEntry();
        assertEquals("KA01AB1234", entry.get("vehicle_number"));
        assertEquals("4W", entry.get("vehicle_type"));
        assertEquals("Direct", entry.get("parking_type"));
        assertEquals("cash", entry.get("payment_type"));
        assertEquals("50", entry.get("amount"));
        assertEquals("1", entry.get("serial_number"));
        assertTrue(printer.printed().length > 0);
        assertEquals("", text(activity, R.id.mEditTextVehNumber));
        assertEquals(View.GONE, activity.findViewById(R.id.cash_selected).getVisibility());
        assertEquals("Vehicle Booked Successfully.", text(activity, com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void upiOpensThePaymentScreenForTheQuoteAndPostsTheEntryOncePaid() {
        VehicleInOutActivity activity = open();
        type(activity, "KA02CD5678");
        pick(activity, "2W", "Direct");
        tap(activity, R.id.ll_upi);
        ShadowActivity host = shadowOf(activity);
        // Tapping UPI alone is enough to start the payment screen for the 2W quote of 20; await is
        // needed because the quote has to come back first.
        TestServer.await(() -> host.peekNextStartedActivityForResult() != null);
        Intent payment = host.getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(20, payment.getIntExtra("amount", 0));

        PaymentActivity pay = payAtServer(payment);
        // Read again here to compare with the entry's order id.
        String requestId = (String) app.getSharedPreferences("pending_zoho_payments", Context.MODE_PRIVATE)
                .getAll().values().iterator().next();
        // No entry exists until the host receives the paid result.
        assertTrue(api.server.entries().isEmpty());
        host.receiveResult(payment, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Map<String, Object> entry = awaitEntry();
        assertEquals("upi", entry.get("payment_type"));
        assertEquals("20", entry.get("amount"));
        assertEquals(requestId, entry.get("zoho_order_id"));
    }

    @Test
    public void aPaidResultStillEntersTheVehicleAfterTheScreenWasRecreated() {
        ActivityController<VehicleInOutActivity> screen = openScreen();
        type(screen.get(), "KA02CD5678");
        pick(screen.get(), "2W", "Direct");
        tap(screen.get(), R.id.ll_upi);
        TestServer.await(() -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadowOf(screen.get()).getNextStartedActivityForResult();
        PaymentActivity pay = payAtServer(payment.intent);
        screen.recreate();   // the system rebuilt the screen while the payment was open
        settle();
        // callOnActivityResult is used because the recreated activity has no record of the started
        // intent that receiveResult would match, so the result goes in by request code, as the
        // system delivers it.
        shadowOf(screen.get()).callOnActivityResult(payment.requestCode, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Map<String, Object> entry = awaitEntry();
        assertEquals("upi", entry.get("payment_type"));
        assertEquals("20", entry.get("amount"));
    }

    @Test
    public void anEntryAnsweredAfterTheScreenWasLeftIsStillPrinted() {
        ActivityController<VehicleInOutActivity> screen = openScreen();
        type(screen.get(), "KA06NP0004");
        pick(screen.get(), "4W", "Direct");
        tap(screen.get(), R.id.ll_cash);
        tap(screen.get(), R.id.btn_submit);
        long end = System.currentTimeMillis() + 30_000;
        // Uses a 30-second real-time limit and stops as soon as a dialog is showing, before any
        // more of the answer's work is run.
        while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue("Timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();   // task by task: stop once the IN is posted
        }
        screen.pause().stop().destroy();   // before its answer is taken
        // The entry must still be stored and the slip printed, since awaitEntry waits for the
        // print toast.
        assertEquals("KA06NP0004", awaitEntry().get("vehicle_number"));
    }

    @Test
    public void blockedNumberAndStaffWithoutVehicleInAreRefused() {
        VehicleInOutActivity activity = open();
        type(activity, "KA01XX0001");
        pick(activity, "4W", "Direct");
        tap(activity, R.id.ll_cash);
        tap(activity, R.id.btn_submit);
        // This plate is refused with the blocked-vehicle snackbar, and nothing is stored.
        TestServer.await(() -> "Can't park blocked vehicle".equals(text(activity, com.google.android.material.R.id.snackbar_text)));
        assertTrue(api.server.entries().isEmpty());

        // Turning off vehicle_in in the saved user info makes a freshly built screen refuse at
        // once with a toast.
        login.getResponse().getResult().getCapabilities().put("vehicle_in", false);
        PrefManager.saveUserInfo(login);
        Robolectric.buildActivity(VehicleInOutActivity.class).setup();
        assertEquals("Your staff account is not allowed to use vehicle in.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogTakesTheQuotePostsThroughNetworkApiAndHandsTheResponseToTheListener() {
        VehicleInOutActivity host = open();
        List<BaseResponse.ResponseBean> answers = new ArrayList<>();
        // A one-element array holds the dialog, so the launcher callback, created before the
        // dialog, can reach it.
        VehicleInDialog[] dialog = new VehicleInDialog[1];
        // Registered on the host's result registry, so a payment result would go back to the
        // dialog's onPaymentResult.
        ActivityResultLauncher<Intent> launcher = host.getActivityResultRegistry().register("upi",
                new ActivityResultContracts.StartActivityForResult(), result -> dialog[0].onPaymentResult(result));
        dialog[0] = new VehicleInDialog(host, "MH12EF3456", "3W", "", "0", "", 0.0, 0.0, false, launcher, answers::add);
        dialog[0].show();
        settle();
        dialog[0].findViewById(R.id.ll_cash).performClick();
        dialog[0].findViewById(R.id.btn_submit).performClick();
        // With cash, the listener gets a response with error code 200 and the server's serial
        // number, the entry stores the 3W amount of 30, and the dialog closes.
        TestServer.await(() -> !answers.isEmpty());
        Map<String, Object> entry = api.server.entries().get(0);
        assertEquals(200, answers.get(0).getError_code());
        assertEquals(entry.get("serial_number"), answers.get(0).getSerial_number());
        assertEquals("MH12EF3456", entry.get("vehicle_number"));
        assertEquals("30", entry.get("amount"));
        assertEquals("cash", entry.get("payment_type"));
        assertFalse(dialog[0].isShowing());
    }

    @Test
    public void deliveryBookingsNeedAPhotoTakenForTheNumberBeingEntered() throws Exception {
        // The policy accepts both a lowercase and a capitalised delivery name, and returns false
        // for Direct and for null.
        assertTrue(VehicleInPhotoPolicy.requiresPhoto("zomato") && VehicleInPhotoPolicy.requiresPhoto("Swiggy"));
        assertFalse(VehicleInPhotoPolicy.requiresPhoto("Direct") || VehicleInPhotoPolicy.requiresPhoto(null));
        // Camera permission is granted up front, so tapping capture can start the camera intent
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VehicleInOutActivity activity = open();
        type(activity, "KA05LM0003");
        pick(activity, "2W", "Zomato");
        tap(activity, R.id.ll_cash);
        tap(activity, R.id.btn_submit);
        String required = app.getString(R.string.delivery_photo_required);
        // A delivery booking submitted without a photo is refused with the required-photo toast.
        assertEquals(required, ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.capture_vehicle_photo);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen has already made a file under cache/vehicle-in for the camera; with no camera
        // running, the test writes a 640x480 JPEG there itself, and listFiles()[0] assumes it is
        // the only file.
        File[] capture = new File(activity.getCacheDir(), "vehicle-in").listFiles();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(capture[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with no data, so the photo has to be taken from the file written
        // above.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        TestServer.await(() -> app.getString(R.string.vehicle_photo_ready).equals(text(activity, R.id.vehicle_photo_status)));

        // After the delete the plate is KA05LM000, so the photo no longer counts and submit only
        // shows the required status; typing 3 restores KA05LM0003 and the photo counts again.
        type(activity, NumberKeyboard.DELETE);     // the photo was taken for KA05LM0003
        tap(activity, R.id.btn_submit);
        assertEquals(required, text(activity, R.id.vehicle_photo_status));
        type(activity, "3");
        tap(activity, R.id.btn_submit);
        Map<String, Object> entry = awaitEntry();
        assertEquals("Zomato", entry.get("parking_type"));
        // The entry records the photo policy tag and a non-zero photo size.
        assertEquals("capture-v1", entry.get("vehicle_photo_policy"));
        assertTrue((Integer) entry.get("photo_bytes") > 0);
    }

    @Test
    public void aQuoteForAFormChangedMeanwhileIsDropped() {
        VehicleInOutActivity activity = open();
        type(activity, "KA04JK0002");
        pick(activity, "4W", "Direct");
        tap(activity, R.id.ll_cash);
        settle();
        View submit = activity.findViewById(R.id.btn_submit);
        submit.performClick();
        // Submit disables the button while the quote is fetched.
        assertFalse(submit.isEnabled());
        // Typing 9 changes the plate during the request; the old plate's quote is dropped, so
        // submit comes back enabled and nothing is stored.
        type(activity, "9");
        TestServer.await(submit::isEnabled);
        settle();
        assertTrue(api.server.entries().isEmpty());
        submit.performClick();
        // A fresh submit stores the plate as it stands now, KA04JK00029.
        assertEquals("KA04JK00029", awaitEntry().get("vehicle_number"));
    }

    @Test
    public void theStaffBoxPostsAmountZero() {
        VehicleInOutActivity activity = open();
        type(activity, "KA03GH0001");
        pick(activity, "4W", "Direct");
        // With the staff box ticked the stored entry has staff_type "yes" and amount 0, and it
        // still gets a serial number.
        tap(activity, R.id.cbk_staff);
        tap(activity, R.id.ll_cash);
        tap(activity, R.id.btn_submit);
        Map<String, Object> entry = awaitEntry();
        assertEquals("yes", entry.get("staff_type"));
        assertEquals("0", entry.get("amount"));
        assertNotNull(entry.get("serial_number"));
    }
}
