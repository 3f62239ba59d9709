package com.developer.digital_parking.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.developer.digital_parking.R;
import com.developer.digital_parking.model.VehicleHistryModel;
import com.developer.digital_parking.ui.fragment.FragmentVehicleIn;
import com.developer.digital_parking.util.StaffPermissions;

/**
 * Vehicle IN: hosts FragmentVehicleIn above the vehicle number keypad (R.id.number_keyboard).
 * A staff without the vehicle_in permission is told so and the screen closes.
 */
public class VehicleInOutActivity extends AppCompatActivity {
    /** A vehicle to prefill the form with (number and type); null for a new entry. */
    public VehicleHistryModel.ResponseBean.VehicleHistoryBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StaffPermissions.require(this, "vehicle_in")) {
            finish();
            return;
        }
        setContentView(R.layout.activity_vehicle_in_out);
        Toolbar toolbar = findViewById(R.id.vehicle_in_out_toolbar);
        toolbar.setTitle("Vehicle IN");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vehicle_in_out_container, new FragmentVehicleIn())
                    .commit();
        }
    }
}
