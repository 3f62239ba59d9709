/*
 * Wraps a GoogleApiClient for the fused location provider and forwards each fix to a
 * MyLocationListener. The constructor only builds the client; the caller reaches it through
 * getGoogleApiClient to connect it. onConnected then sends one fix and registers this object for
 * balanced-power updates, which onLocationChanged passes on unchanged.
 */
package com.developer.digital_parking.ui.LocationService;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Location client of a screen (not an Android Activity): once its GoogleApiClient is connected it
 * delivers the last known location and then periodic updates to the listener. Without the
 * location permission, or without Play services, nothing is delivered.
 */
public class LocationActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public interface MyLocationListener {
        void getLatLong(Location location);
    }

    /**
     * The update interval given to LocationRequest.Builder: 30_000 ms is 30 seconds.
     */
    private static final long INTERVAL_MS = 30_000;

    private final MyLocationListener listener;
    private final GoogleApiClient client;

    public LocationActivity(Context context, MyLocationListener listener) {
        this.listener = listener;
        // The client is built but not connected here; both connection callbacks go to this object.
        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public GoogleApiClient getGoogleApiClient() {
        return client;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // getLastLocation can return null when no fix is cached, and that null reaches the
            // listener as it is.
            listener.getLatLong(LocationServices.FusedLocationApi.getLastLocation(client));
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                    INTERVAL_MS).build();
            // Registers this object as the LocationListener, so later fixes arrive through
            // onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this);
        } catch (SecurityException noPermission) {
            // No location permission: coordinates stay as they are.
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        listener.getLatLong(location);
    }
}
