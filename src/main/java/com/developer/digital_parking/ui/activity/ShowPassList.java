/*
 * An empty activity subclass that declares no members of its own.
 */
package com.developer.digital_parking.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ShowPassList extends AppCompatActivity {
}
