package com.developer.digital_parking.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.TestServer;
import com.developer.digital_parking.ui.activity.VehicleInOutActivity;
import com.developer.digital_parking.util.MyApplication;
import com.hoin.btsdk.BluetoothService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleInScreenTest {
    private TestServer api;
    private BluetoothService printer;

    @Before
    public void start() {
        api = TestServer.start();
        api.signIn("staff1", "pass123");
        printer = new BluetoothService(null, null);
        printer.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        MyApplication.mBluetoothService = printer;
    }

    @After
    public void stop() {
        MyApplication.mBluetoothService = null;
        api.stop();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static VehicleInOutActivity open() {
        VehicleInOutActivity activity = Robolectric.buildActivity(VehicleInOutActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Types on the screen's number keyboard, key by key. */
    private static void type(VehicleInOutActivity activity, String number) {
        View keyboard = activity.findViewById(R.id.number_keyboard);
        for (char key : number.toCharArray()) keyboard.findViewWithTag(String.valueOf(key)).performClick();
    }

    private static void pick(VehicleInOutActivity activity, String vehicleType, String bookingType) {
        RecyclerView grid = activity.findViewById(R.id.rv_vehicle_type);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View chip = grid.getChildAt(i);
            if (vehicleType.equals(((TextView) chip.findViewById(R.id.type_label)).getText().toString())) chip.performClick();
        }
        Spinner booking = activity.findViewById(R.id.spr_booking_type);
        for (int i = 0; i < booking.getCount(); i++)
            if (bookingType.equals(booking.getItemAtPosition(i))) booking.setSelection(i);
        settle();
    }

    private static String text(VehicleInOutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cashEntryIsQuotedStoredPrintedAndTheFormCleared() {
        VehicleInOutActivity activity = open();
        type(activity, "KA01AB1234");
        pick(activity, "4W", "Direct");
        activity.findViewById(R.id.ll_cash).performClick();
        activity.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> !api.server.entries().isEmpty() && text(activity, R.id.mEditTextVehNumber).isEmpty());
        Map<String, Object> entry = api.server.entries().get(0);
        assertEquals("KA01AB1234", entry.get("vehicle_number"));
        assertEquals("4W", entry.get("vehicle_type"));
        assertEquals("Direct", entry.get("parking_type"));
        assertEquals("cash", entry.get("payment_type"));
        assertEquals("50", entry.get("amount"));
        assertEquals("1", String.valueOf(entry.get("serial_number")));
        TestServer.await(() -> "Slip sent to printer.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(printer.printed().length > 0);
    }
}
