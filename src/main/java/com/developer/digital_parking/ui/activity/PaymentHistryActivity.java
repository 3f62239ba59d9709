/*
 * Extends ParkingPaymentsActivity with two public counters and an empty calculateTotal() method.
 */
package com.developer.digital_parking.ui.activity;

public class PaymentHistryActivity extends ParkingPaymentsActivity {
    public int totalVehicle = 0, totalAmount = 0;

    public void calculateTotal() {
    }
}
