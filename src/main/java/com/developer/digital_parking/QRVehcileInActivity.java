package com.developer.digital_parking;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from WelcomeActivity's scan result dialog with the scanned text in the "val" extra.
 */
public class QRVehcileInActivity extends AppCompatActivity {
}
