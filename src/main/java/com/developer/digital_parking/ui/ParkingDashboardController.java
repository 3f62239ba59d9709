/*
 * Binds a parking_summary layout and keeps it in step with one summary request at a time. load
 * remembers the date range, builds the "summary" records query and hands it to a ParkingRecords
 * instance. That instance's result either fills the KPI tiles through show or shows the error row
 * through fail. cancel forwards to the same ParkingRecords, which holds the pending call.
 */
package com.developer.digital_parking.ui;

import android.view.View;

import com.developer.digital_parking.databinding.ParkingSummaryBinding;

import org.json.JSONObject;

/**
 * Fills a parking_summary view with the server's summary for a date range (records kind
 * "summary"; empty dates mean today in IST). It leaves the tiles' click listeners and the
 * visibility the screens set alone.
 */
public class ParkingDashboardController {
    private final ParkingSummaryBinding binding;
    private final ParkingRecords records = new ParkingRecords();
    private String from = "";
    private String to = "";

    public ParkingDashboardController(View root) {
        binding = ParkingSummaryBinding.bind(root);
        // The listener reads the fields when tapped, so refresh repeats whatever range was last
        // passed to load.
        binding.dashboardRefresh.setOnClickListener(view -> load(from, to));
    }

    /** Starts loading; a newer load or cancel() drops the answer of an older one (ParkingRecords does). */
    public void load(String from, String to) {
        this.from = from;
        this.to = to;
        binding.dashboardStatus.setText("Loading summary…");
        binding.dashboardError.setVisibility(View.GONE);
        // The try covers JSONObject.put, which declares JSONException, and any error thrown while
        // starting the request; either one shows the failure row.
        try {
            JSONObject params = new JSONObject().put("kind", "summary")
                    .put("start_date", this.from).put("end_date", this.to);
            // The callbacks update the binding directly, so they run only for the newest request
            // that ParkingRecords has not dropped.
            records.load(params, new ParkingRecords.Result() {
                @Override
                public void loaded(JSONObject summary) {
                    show(summary);
                }

                @Override
                public void failed(String message) {
                    fail(message);
                }
            });
        } catch (Exception e) {
            fail("Summary could not be loaded.");
        }
    }

    /** No callback runs after this. */
    public void cancel() {
        records.cancel();
    }

    private void show(JSONObject summary) {
        binding.kpiTitle.setText(summary.optString("title"));
        binding.dashboardScope.setText(summary.optString("scope"));
        binding.kpiTotal.setText(rupees(summary, "total"));
        binding.kpiCash.setText(rupees(summary, "cash"));
        binding.kpiUpi.setText(rupees(summary, "upi"));
        binding.kpiFastag.setText(rupees(summary, "fastag"));
        binding.kpiOther.setText("Other " + rupees(summary, "other"));
        binding.kpiPending.setText("Pending " + rupees(summary, "pending"));
        // optInt gives 0 for a missing count, so an absent field reads "Entries 0".
        binding.kpiEntries.setText("Entries " + summary.optInt("entries"));
        binding.kpiExits.setText("Exits " + summary.optInt("exits"));
        binding.kpiParked.setText("Parked " + summary.optInt("parked"));
        binding.dashboardStatus.setText("Updated");
        // The error row is hidden again, so a successful refresh clears an earlier failure.
        binding.dashboardError.setVisibility(View.GONE);
    }

    private void fail(String message) {
        binding.dashboardStatus.setText("Summary not updated");
        // The retry hint is added to every message, including a message the server sent.
        binding.dashboardError.setText(message + " Tap refresh to retry.");
        binding.dashboardError.setVisibility(View.VISIBLE);
    }

    /**
     * A missing or empty value shows as ₹0.00; any other string is shown as sent, for example
     * "125.50" becomes ₹125.50.
     */
    private static String rupees(JSONObject summary, String key) {
        String value = summary.optString(key);
        return "₹" + (value.isEmpty() ? "0.00" : value);
    }
}
