package com.developer.digital_parking.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen WelcomeActivity opens with no extras.
 */
public class AccountDeletionActivity extends AppCompatActivity {
}
