/*
 * onReceive only logs the current state and keeps nothing. isConnected delegates to
 * NetworkConnection and needs no registered receiver, so screens can call it directly.
 */
package com.developer.digital_parking.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Notes connectivity changes; isConnected is the check screens run before posting.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Connectivity", isConnected(context) ? "Network connected" : "Network disconnected");
    }

    public static boolean isConnected(Context context) {
        return NetworkConnection.isNetworkConnected(context);
    }
}
