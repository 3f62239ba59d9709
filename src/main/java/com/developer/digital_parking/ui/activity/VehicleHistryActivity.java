/*
 * Reuses ParkingPaymentsActivity as it is and overrides only the history-mode flag, always
 * returning true.
 */
package com.developer.digital_parking.ui.activity;

/**
 * Vehicle history: the parking's entries over a date range, filtered All, In or Out. It is
 * ParkingPaymentsActivity in history mode.
 */
public class VehicleHistryActivity extends ParkingPaymentsActivity {
    @Override
    protected boolean parkingHistory() {
        return true;
    }
}
