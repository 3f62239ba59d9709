package com.developer.digital_parking;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen WelcomeActivity opens with no extras.
 */
public class HelpSupport extends AppCompatActivity {
}
