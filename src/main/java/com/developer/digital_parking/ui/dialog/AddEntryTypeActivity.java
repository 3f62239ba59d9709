package com.developer.digital_parking.ui.dialog;

import androidx.appcompat.app.AppCompatActivity;

/** Screen for managing entry types; only code that nothing calls opens it. */
public class AddEntryTypeActivity extends AppCompatActivity {
}
