package com.hoin.btsdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the Hoin Bluetooth printer SDK's BluetoothService (com.hoin.btsdk), a vendor jar no
 * registry serves. It plays the printer itself: connecting to a device makes it report state 3
 * (connected), and everything written while connected is kept so a run or a test can read the
 * printed bytes. Only the members the app calls are here.
 */
public class BluetoothService {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** Handler message: the state changed; arg1 holds the new state. */
    public static final int MESSAGE_STATE_CHANGE = 1;

    private final Handler handler;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    /** Connects to the printer; the handler then receives STATE_CONNECTING and STATE_CONNECTED. */
    public synchronized void connect(BluetoothDevice device) {
        setState(STATE_CONNECTING);
        setState(device == null ? STATE_NONE : STATE_CONNECTED);
    }

    /** Drops the connection. */
    public synchronized void stop() {
        setState(STATE_NONE);
    }

    /** Sends raw bytes; like the SDK, nothing is sent unless connected. */
    public synchronized void write(byte[] out) {
        if (state != STATE_CONNECTED || out == null) return;
        printed.write(out, 0, out.length);
    }

    /** Sends text in the given charset; an empty one means the default charset. */
    public synchronized void sendMessage(String message, String charset) {
        if (message == null || message.isEmpty()) return;
        write(message.getBytes(charset == null || charset.isEmpty() ? Charset.defaultCharset() : Charset.forName(charset)));
    }

    /** Everything the printer received so far. */
    public synchronized byte[] printed() {
        return printed.toByteArray();
    }

    private void setState(int next) {
        state = next;
        if (handler != null) handler.obtainMessage(MESSAGE_STATE_CHANGE, next, -1).sendToTarget();
    }
}
