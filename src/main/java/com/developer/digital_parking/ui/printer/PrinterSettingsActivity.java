/*
 * Builds its page in code, then reads the stored paper width, the current connection and the
 * paired-device list, in that order. The width is stored as the string "58" or "80" under
 * thermal_paper_width. Connecting creates a new BluetoothService whose main-thread handler
 * publishes it as MyApplication.mBluetoothService and saves its MAC through Config once it reports
 * connected. The device list is rebuilt from scratch after a refresh, a successful connection or a
 * granted permission.
 */
package com.developer.digital_parking.ui.printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.developer.digital_parking.aemprinter.PrinterPrintUtil;
import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.ui.ParkingUi;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.PrefManager;
import com.hoin.btsdk.BluetoothService;

import java.util.Set;

/**
 * Chooses the Bluetooth printer among the paired devices, connects it as the app's printer and
 * sets the paper width (58 or 80 mm) that slips and reports are drawn for.
 */
public class PrinterSettingsActivity extends AppCompatActivity {
    /**
     * This request code is matched again in onRequestPermissionsResult to tell this permission
     * reply apart from others.
     */
    private static final int BLUETOOTH_PERMISSION = 7;
    private TextView status;
    private TextView paper;
    private LinearLayout devices;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        LinearLayout root = ParkingUi.page(this, "Printer settings", "Bluetooth thermal printer · paper width");
        status = ParkingUi.text(this, "", 14, true);
        root.addView(status);
        paper = ParkingUi.text(this, "", 14, false);
        root.addView(paper);
        ParkingUi.button(this, root, "Use 58 mm paper", true, () -> setPaper("58"));
        ParkingUi.button(this, root, "Use 80 mm paper", true, () -> setPaper("80"));
        root.addView(ParkingUi.text(this, "Paired printers", 16, true));
        devices = ParkingUi.column(this);
        root.addView(devices);
        ParkingUi.button(this, root, "Refresh paired printers", true, this::listDevices);
        showPaper();
        showConnection();
        listDevices();
    }

    private void setPaper(String width) {
        PrefManager.putString("thermal_paper_width", width);
        showPaper();
    }

    /** Only "80" means 80 mm, as the slip and report screens read it. */
    private void showPaper() {
        paper.setText("Paper: " + ("80".equals(PrefManager.getString("thermal_paper_width")) ? 80 : 58) + " mm");
    }

    private void showConnection() {
        status.setText(PrinterPrintUtil.connected(this) ? "Printer connected · " + Config.getPrinterMacAddress(this) : "No printer connected");
    }

    private void listDevices() {
        // The list is cleared first, so repeated refreshes never stack cards or messages.
        devices.removeAllViews();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth.
        if (adapter == null) {
            devices.addView(ParkingUi.text(this, "This device has no Bluetooth.", 13, false));
            return;
        }
        // From Android 12, listing and connecting paired devices needs the Nearby devices permission.
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            devices.addView(ParkingUi.text(this, "Allow Nearby devices to list paired printers.", 13, false));
            // Listing resumes from onRequestPermissionsResult once the permission is granted. If
            // it is denied, the prompt text stays on screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BLUETOOTH_PERMISSION);
            return;
        }
        if (!adapter.isEnabled()) {
            devices.addView(ParkingUi.text(this, "Turn on Bluetooth, then tap Refresh paired printers.", 13, false));
            return;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) {
            devices.addView(ParkingUi.text(this, "No paired printers. Pair the printer in the phone's Bluetooth settings, then tap Refresh paired printers.", 13, false));
            return;
        }
        // The MAC of the saved printer, used to highlight its card. The device address is the
        // receiver of equals, so a null stored value simply highlights nothing.
        String current = Config.getPrinterMacAddress(this);
        for (BluetoothDevice device : bonded) {
            LinearLayout card = ParkingUi.card(this, devices, device.getAddress().equals(current));
            card.addView(ParkingUi.text(this, device.getName() == null ? "Unnamed device" : device.getName(), 15, true));
            card.addView(ParkingUi.text(this, device.getAddress(), 13, false));
            // Each lambda captures its own loop device, so every Connect button targets the
            // printer on its own card.
            ParkingUi.button(this, card, "Connect", false, () -> connect(device));
        }
    }

    private void connect(BluetoothDevice device) {
        // The old service is stopped before the new attempt starts. mBluetoothService keeps
        // pointing at it until the new service reports connected.
        if (MyApplication.mBluetoothService != null) MyApplication.mBluetoothService.stop();
        status.setText("Connecting to " + device.getAddress() + "…");
        // A one-element array lets the handler lambda, which is created before the service exists,
        // refer back to the service it belongs to.
        BluetoothService[] service = new BluetoothService[1];
        service[0] = new BluetoothService(getApplicationContext(), new Handler(Looper.getMainLooper(), message -> {
            // Returning false leaves other messages to the Handler's default handling.
            if (message.what != BluetoothService.MESSAGE_STATE_CHANGE) return false;
            MyApplication app = (MyApplication) getApplication();
            if (message.arg1 == BluetoothService.STATE_CONNECTED) {
                MyApplication.mBluetoothService = service[0];
                app.disconnected = false;
                Config.setPrinterMacAddress(this, device.getAddress());
                // The handler can fire after this screen closes. The connection is still recorded,
                // but views are updated only while the activity is alive.
                if (!isDestroyed()) { showConnection(); listDevices(); }
            } else if (message.arg1 == BluetoothService.STATE_NONE) {
                // A dropped connection of the app's printer marks it disconnected.
                if (MyApplication.mBluetoothService == service[0]) app.disconnected = true;
                if (!isDestroyed()) status.setText("Not connected to " + device.getAddress() + ". Check the printer is on and try again.");
            }
            return true;
        }));
        // connect only starts the attempt; the result arrives later through the handler above.
        service[0].connect(device);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Only a granted BLUETOOTH_CONNECT retries the listing. A denial, or an empty results
        // array from a dismissed dialog, leaves the prompt shown.
        if (requestCode == BLUETOOTH_PERMISSION && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) listDevices();
    }
}
