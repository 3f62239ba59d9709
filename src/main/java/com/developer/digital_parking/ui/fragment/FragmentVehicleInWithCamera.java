package com.developer.digital_parking.ui.fragment;

import androidx.fragment.app.Fragment;

/** Camera variant of the vehicle IN form; only code that nothing calls opens it. */
public class FragmentVehicleInWithCamera extends Fragment {
}
