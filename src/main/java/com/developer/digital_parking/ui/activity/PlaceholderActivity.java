/*
 * An empty screen whose only member is an enum naming the option it was opened for.
 */
package com.developer.digital_parking.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by WelcomeActivity.loadFragment with an OptionType in the "type" extra.
 */
public class PlaceholderActivity extends AppCompatActivity {

    public enum OptionType {
        TYPE_PASSBOOK,
        TYPE_SUBSCRIPTION
    }
}
