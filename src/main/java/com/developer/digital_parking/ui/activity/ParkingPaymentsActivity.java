/*
 * Lists payment receipts for one IST day (today or yesterday only) or, when the parkingHistory()
 * hook returns true, vehicle entries over a from/to date range, with a type filter, search text
 * and 20-per-page paging. The fields date, fromDate, filter, page and the search box are the
 * shared query state: every control edits them, usually resets page to 0, and calls load(), which
 * builds a JSON request, sends it through loadRecords() and renders each returned record as a
 * card. In payment mode a summary controller is loaded for the same single day. The query state
 * survives recreation through onSaveInstanceState() and is read back at the start of onCreate().
 */
package com.developer.digital_parking.ui.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.developer.digital_parking.R;
import com.developer.digital_parking.ui.ParkingDashboardController;
import com.developer.digital_parking.ui.ParkingRecords;
import com.developer.digital_parking.ui.ParkingUi;
import com.developer.digital_parking.ui.PaymentHistoryDays;
import com.developer.digital_parking.util.StaffPermissions;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingPaymentsActivity extends AppCompatActivity {

    /**
     * Its pending request is cancelled in onDestroy().
     */
    private final ParkingRecords client = new ParkingRecords();
    /**
     * Dates are kept as zero-padded yyyy-MM-dd strings, so String.compareTo orders them
     * chronologically.
     */
    private String date = LocalDate.now(ZoneId.of("Asia/Kolkata")).toString();
    /**
     * Six days back makes the default history range seven days, today included.
     */
    private String fromDate = LocalDate.now(ZoneId.of("Asia/Kolkata")).minusDays(6).toString();
    private String filter = "All";
    /**
     * Zero-based page index; it is shown to the user as page + 1.
     */
    private int page;
    private Button fromDay, day, previous, next;
    private EditText search;
    private LinearLayout rows;
    private TextView status;
    /**
     * Stays null in vehicle-history mode, hence the null checks before each use.
     */
    private ParkingDashboardController summary;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The permission check runs before any state or UI is built; on refusal the activity
        // finishes with rows, search and summary still null.
        if (!StaffPermissions.require(this, parkingHistory() ? "vehicle_history" : "payment_summary")) { finish(); return; }
        if (saved != null) {
            date = saved.getString("date", date);
            fromDate = saved.getString("fromDate", fromDate);
            filter = saved.getString("filter", filter);
            page = saved.getInt("page", 0);
        }
        // Payment mode only allows today or yesterday, so a restored date that has fallen out of
        // that window is reset to today.
        if (!parkingHistory() && !PaymentHistoryDays.allowed(date)) date = PaymentHistoryDays.today();
        LinearLayout root = ParkingUi.page(this, parkingHistory() ? "Vehicle history" : "Payment history", parkingHistory() ? "All staff entries · your parking only · IST" : "Today / Yesterday · your staff account · IST");
        if (parkingHistory()) {
            fromDay = ParkingUi.button(this, root, "From: " + fromDate, true, () -> {
                LocalDate current = LocalDate.parse(fromDate);
                DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
                    // DatePicker months are zero-based, hence month + 1.
                    fromDate = String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                    // Keeps the range ordered by moving the end date forward to the new start
                    // date.
                    if (fromDate.compareTo(date) > 0) date = fromDate;
                    // The day button is assigned after this lambda is created but before any tap
                    // can run it.
                    page = 0; fromDay.setText("From: " + fromDate); day.setText("To: " + date + " · IST"); load();
                }, current.getYear(), current.getMonthValue() - 1, current.getDayOfMonth());
                // Future dates cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            });
        }
        day = ParkingUi.button(this, root, (parkingHistory() ? "To: " : "") + date + " · IST", true, () -> {
            if (!parkingHistory()) { choosePaymentDay(); return; }
            LocalDate current = LocalDate.parse(date);
            DatePickerDialog dialog = new DatePickerDialog(this, (picker, year, month, dayOfMonth) -> {
                date = String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                // The mirror rule: an end date earlier than the start date pulls the start date
                // back to it.
                if (parkingHistory() && fromDate.compareTo(date) > 0) { fromDate = date; fromDay.setText("From: " + fromDate); }
                page = 0; day.setText((parkingHistory() ? "To: " : "") + date + " · IST");
                if (summary != null) summary.load(date, date); load();
            }, current.getYear(), current.getMonthValue() - 1, current.getDayOfMonth());
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.show();
        });
        if (!parkingHistory()) updatePaymentDay();
        String incomingFilter = getIntent().getStringExtra("payment_filter");
        // The intent filter is applied only on a fresh start, so a restored filter wins, and
        // values outside Cash, UPI and FASTag are ignored.
        if (saved == null && !parkingHistory() && ("Cash".equals(incomingFilter) || "UPI".equals(incomingFilter) || "FASTag".equals(incomingFilter))) filter = incomingFilter;
        RadioGroup choices = new RadioGroup(this);
        choices.setOrientation(RadioGroup.HORIZONTAL);
        // Button order matters: the summary tiles below address these children by position.
        for (String item : parkingHistory() ? new String[]{"All", "In", "Out"} : new String[]{"All", "Cash", "UPI", "FASTag"}) {
            RadioButton choice = new RadioButton(this);
            choice.setId(View.generateViewId());
            choice.setText(item); choice.setTextSize(13); choice.setTextColor(Color.BLACK);
            choice.setButtonDrawable(null); choice.setGravity(android.view.Gravity.CENTER); choice.setMinHeight(ParkingUi.dp(this, 44));
            choice.setBackgroundResource(R.drawable.vp_choice);
            // Zero width with weight 1 gives every choice an equal share.
            choices.addView(choice, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
            if (item.equals(filter)) choice.setChecked(true);
            // Every filter change returns to the first page.
            choice.setOnClickListener(value -> { filter = item; page = 0; load(); });
        }
        root.addView(choices);
        if (!parkingHistory()) {
            View summaryView = getLayoutInflater().inflate(R.layout.parking_summary, root, false);
            root.addView(summaryView);
            // Only the payment-amount tiles of the summary layout are kept visible here.
            summaryView.findViewById(R.id.dashboard_counts).setVisibility(View.GONE);
            summary = createSummary(summaryView); if (summary != null) summary.load(date, date);
            // Summary tiles select the matching payment-type filter (child 0 is "All")
            int[] tileIds = new int[]{R.id.dashboard_cash, R.id.dashboard_upi, R.id.dashboard_fastag};
            for (int i = 0; i < tileIds.length; i++) {
                // For example, i = 2 (the FASTag tile) targets child 3, the FASTag button.
                int index = i + 1;
                View target = choices.getChildAt(index);
                // check() updates the group's selection; performClick() runs the button's own
                // listener, which sets the filter and reloads.
                summaryView.findViewById(tileIds[i]).setOnClickListener(value -> { choices.check(target.getId()); target.performClick(); });
            }
        }
        search = new EditText(this);
        search.setSingleLine(); search.setTextSize(14);
        search.setHint("Search vehicle or booking…"); search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(search);
        // Returning true consumes every editor action, not only IME_ACTION_SEARCH.
        search.setOnEditorActionListener((view, id, event) -> { page = 0; load(); return true; });
        // Restoring the text does not fire the editor action, so no extra load is triggered.
        if (saved != null) search.setText(saved.getString("search", ""));
        ParkingUi.button(this, root, "Search", true, () -> { page = 0; load(); });
        // The report receives the same date, filter and trimmed search text as the list.
        if (!parkingHistory()) ParkingUi.button(this, root, "Print payment summary", false, () -> startActivity(PaymentReportActivity.forFilter(this, date, filter, search.getText().toString().trim())));
        status = ParkingUi.text(this, "Loading…", 13, false); root.addView(status);
        rows = ParkingUi.column(this); root.addView(rows);
        previous = ParkingUi.button(this, root, "Previous 20", true, () -> {
            if (page > 0) { page--; load(); }
        });
        // Stays disabled until a response reports more records.
        next = ParkingUi.button(this, root, "Next 20", true, () -> { page++; load(); });
        ParkingUi.button(this, root, "Refresh", true, () -> {
            if (summary != null) summary.load(date, date);
            load();
        });
        load();
    }

    public static String previousDay() { return LocalDate.now(ZoneId.of("Asia/Kolkata")).minusDays(1).toString(); }
    /**
     * Any date other than today is labelled Yesterday; this relies on the date already being
     * limited to the allowed window.
     */
    private void updatePaymentDay() { day.setText(date + " · " + (date.equals(PaymentHistoryDays.today()) ? "Today" : "Yesterday") + " · IST"); }
    private void choosePaymentDay() {
        String today = PaymentHistoryDays.today(), yesterday = previousDay();
        new AlertDialog.Builder(this).setTitle("Payment history date")
                .setSingleChoiceItems(new String[]{"Today · " + today, "Yesterday · " + yesterday}, date.equals(today) ? 0 : 1, (dialog, selected) -> {
                    date = selected == 0 ? today : yesterday; page = 0; updatePaymentDay();
                    if (summary != null) summary.load(date, date);
                    load(); dialog.dismiss();
                }).show();
    }

    /**
     * On resume after the IST day has changed, a date no longer allowed is reset by load();
     * otherwise only the label is refreshed, since today may now read as Yesterday. rows is null
     * when onCreate() finished early.
     */
    @Override protected void onResume() { super.onResume(); if (rows != null && !parkingHistory()) { if (!PaymentHistoryDays.allowed(date)) load(); else updatePaymentDay(); } }
    protected boolean parkingHistory() { return false; }
    protected ParkingDashboardController createSummary(View root) { return new ParkingDashboardController(root); }
    /**
     * Overridable hook; by default the request goes through the shared client, so onDestroy() can
     * cancel it.
     */
    protected void loadRecords(JSONObject params, ParkingRecords.Result result) { client.load(params, result); }

    private void load() {
        // Rechecks the window at every load, so a list left open past midnight in IST jumps to
        // today.
        if (!parkingHistory() && !PaymentHistoryDays.allowed(date)) {
            date = PaymentHistoryDays.today(); page = 0; updatePaymentDay();
            if (summary != null) summary.load(date, date);
        }
        // Both paging buttons stay disabled while a request is in flight.
        status.setText("Loading…"); rows.removeAllViews(); next.setEnabled(false); previous.setEnabled(false);
        try {
            JSONObject params = new JSONObject().put("kind", parkingHistory() ? "history" : "payments")
                    .put("date", date).put("filter", filter)
                    .put("search", search.getText().toString().trim()).put("page", page);
            // History sends an explicit range; date also travels as the plain date field.
            if (parkingHistory()) params.put("start_date", fromDate).put("end_date", date);
            loadRecords(params, new ParkingRecords.Result() {
            @Override public void loaded(JSONObject payload) {
                // Previous is re-enabled before the null check, so going back still works after an
                // unreadable response.
                JSONArray records = payload.optJSONArray("records"); previous.setEnabled(page > 0);
                if (records == null) { failed("Records could not be read. Tap Refresh to retry."); return; }
                // A missing total reads as 0 through optInt().
                status.setText(records.length() == 0 ? "No matching " + (parkingHistory() ? "vehicles" : "payments") + " for these dates and filters. Clear your search to see all records." : payload.optInt("total") + (parkingHistory() ? " vehicles" : " receipts") + " · Page " + (page + 1));
                next.setEnabled(payload.optBoolean("more"));
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.optJSONObject(i);
                    LinearLayout card = ParkingUi.card(ParkingPaymentsActivity.this, rows, false);
                    // Missing fields render as empty text because optString() defaults to an empty
                    // string.
                    card.addView(ParkingUi.text(ParkingPaymentsActivity.this, record.optString("vehicle_number") + "    ₹" + record.optString("amount"), 16, true));
                    String details = parkingHistory()
                        ? record.optString("vehicle_type") + " · " + record.optString("parking_type") + "\nIN: " + time(record.optString("vehicle_in_date_time")) + "\nOUT: " + time(record.optString("vehicle_out_date_time"))
                        : time(record.optString("payment_date_time")) + " · " + record.optString("payment_type");
                    TextView detailText = ParkingUi.text(ParkingPaymentsActivity.this, details, 13, false); detailText.setTextColor(Color.BLACK); card.addView(detailText);
                    TextView receiptStatus = ParkingUi.text(ParkingPaymentsActivity.this, record.optString("status"), 13, true);
                    // Any status containing "unconfirmed" is drawn in amber; every other status
                    // uses the primary colour.
                    receiptStatus.setTextColor(record.optString("status").contains("unconfirmed") ? 0xFFAB6500 : ParkingUi.PRIMARY); card.addView(receiptStatus);
                    ParkingUi.button(ParkingPaymentsActivity.this, card, "View receipt", true, () -> startActivity(ReceiptPreviewActivity.forRecord(ParkingPaymentsActivity.this, record)));
                }
            }
            // The server's message is shown as is.
            @Override public void failed(String message) { previous.setEnabled(page > 0); status.setText(message); }
            });
        } catch (Exception ignored) { previous.setEnabled(page > 0); status.setText("Could not load " + (parkingHistory() ? "vehicle history" : "payments") + ". Tap Refresh to retry."); }
    }

    /**
     * Treats raw as epoch seconds and formats it in IST as "dd MMM · HH:mm". Empty, null, "0" and
     * "null" give "—". Any value that cannot be parsed as a number is returned unchanged.
     */
    public static String time(String raw) {
        if (raw == null || raw.isEmpty() || raw.equals("0") || raw.equals("null")) return "—";
        try { return Instant.ofEpochSecond(Long.parseLong(raw)).atZone(ZoneId.of("Asia/Kolkata")).format(DateTimeFormatter.ofPattern("dd MMM · HH:mm")); }
        catch (Exception ignored) { return raw; }
    }

    /**
     * Cancels in-flight requests so their callbacks do not touch views after destruction.
     */
    @Override protected void onDestroy() { client.cancel(); if (summary != null) summary.cancel(); super.onDestroy(); }
    @Override protected void onSaveInstanceState(Bundle state) {
        state.putString("date", date); state.putString("fromDate", fromDate); state.putString("filter", filter); state.putInt("page", page);
        // search is null when onCreate() returned early.
        if (search != null) state.putString("search", search.getText().toString()); super.onSaveInstanceState(state);
    }
}
