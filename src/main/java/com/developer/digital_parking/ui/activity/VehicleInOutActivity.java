/*
 * Sets the toolbar as the action bar and places FragmentVehicleIn into the container. The public
 * data field is read by whoever needs the prefill; nothing in this class assigns it.
 */
package com.developer.digital_parking.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.developer.digital_parking.R;
import com.developer.digital_parking.model.VehicleHistryModel;
import com.developer.digital_parking.ui.fragment.FragmentVehicleIn;

/**
 * Vehicle IN: hosts FragmentVehicleIn above the vehicle number keypad (R.id.number_keyboard).
 * FragmentVehicleIn checks the vehicle_in permission itself.
 */
public class VehicleInOutActivity extends AppCompatActivity {
    /** A vehicle to prefill the form with (number and type); null for a new entry. */
    public VehicleHistryModel.ResponseBean.VehicleHistoryBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_in_out);
        Toolbar toolbar = findViewById(R.id.vehicle_in_out_toolbar);
        toolbar.setTitle("Vehicle IN");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        // The fragment is added only on first creation. After a recreation, the fragment manager
        // restores the existing FragmentVehicleIn, and replacing it would throw away its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vehicle_in_out_container, new FragmentVehicleIn())
                    .commit();
        }
    }
}
