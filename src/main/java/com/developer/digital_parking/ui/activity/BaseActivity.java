package com.developer.digital_parking.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The superclass of WelcomeActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
