package com.developer.digital_parking.ui.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The barcode capture screen, locked to portrait in the manifest. */
public class Portrait extends CaptureActivity {
}
