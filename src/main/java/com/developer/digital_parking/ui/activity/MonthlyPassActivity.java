/*
 * Builds and submits a vehicle pass. The operator picks a vehicle type, a validity window (one
 * day, seven days, thirty days or a custom range) and a pass amount taken from rates loaded from
 * the server, then chooses cash or UPI. A UPI payment runs in PaymentActivity; a successful result
 * locks the pass fields and submits at once, while cash and free passes are submitted from the two
 * buttons. generatePass sends the request through MonthlyPassService, and its listener callbacks
 * clear the submitting flag. On success they print a pass slip and show a dialog, and when the
 * "in" flag is set they first record a vehicle entry. Shared fields such as fromDate, toDate,
 * passAmount, paymentType and selectedRate carry state between the date buttons, the rate spinner,
 * the payment handlers and printing.
 */
package com.developer.digital_parking.ui.activity;

import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.developer.digital_parking.R;
import com.developer.digital_parking.R.drawable;
import com.developer.digital_parking.R.id;
import com.developer.digital_parking.R.string;
import com.developer.digital_parking.aemprinter.PrintDataBean;
import com.developer.digital_parking.aemprinter.PrinterPrintUtil;
import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.FareInfoModel;
import com.developer.digital_parking.model.MonthlyPassModel;
import com.developer.digital_parking.model.MonthlyPassPrintData;
import com.developer.digital_parking.transaction.ApiUrls;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.transaction.apis.MonthlyPassService;
import com.developer.digital_parking.ui.ParkingRecords;
import com.developer.digital_parking.ui.adapter.VehicleTypeAdapter;
import com.developer.digital_parking.ui.dialog.AddCompanyActivity;
import com.developer.digital_parking.ui.dialog.AddCompanyActivity.PassType;
import com.developer.digital_parking.ui.dialog.CompanyEvent;
import com.developer.digital_parking.util.AdManager;
import com.developer.digital_parking.util.MonthlyPassRates;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.MyEditText;
import com.developer.digital_parking.util.MyTextWatcher;
import com.developer.digital_parking.util.NetworkConnection;
import com.developer.digital_parking.util.PaymentValidation;
import com.developer.digital_parking.util.PrefManager;
import com.developer.digital_parking.util.ShowMessage;
import com.developer.digital_parking.util.SpHelper;
import com.developer.digital_parking.util.SystemKeyboard;
import com.google.android.gms.ads.AdView;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the service listener so MonthlyPassService reports the outcome of monthlyPass back
 * through the three onMonthlyPassService callbacks below.
 */
public class MonthlyPassActivity extends AppCompatActivity implements MonthlyPassService.OnMonthlyPassServiceListener {

    /**
     * Request code for PaymentActivity; onActivityResult matches it to tell payment results apart
     * from the add-company result.
     */
    private static final int REQUEST_PAYMENT = 2;
    /**
     * Most of these start as the four-letter text "null" rather than a null reference, while
     * toDate starts as a real null; showValidity treats both forms as no date. The thirty-day
     * button click in onCreate replaces both dates before any submit can happen.
     */
    private String vehNumber = "null";
    private String personMobile = "null";
    private String personName = "null";
    private String fromDate = "null";
    private String toDate = null;
    private String passAmount = "null";
    private String vehType = "null";

    private MonthlyPassService mMonthlyPassService;
    private MyEditText mEditTextVehNumber;
    private MyEditText mEditTextMobile;
    private TextView mEditTextFromDt;
    private TextView mEditTextToDt;
    private MyEditText mEditTextAmt;
    private MyEditText et_company_name, mEditTextName;
    private View mButtonMonthlyPass;

    private Spinner mSpinnerVehType;
    /**
     * Set just before the service call and reset in every service callback, so repeated taps
     * cannot send a second create request while one is pending.
     */
    boolean passSubmitting;
    /**
     * True while the Free radio button is checked; it skips the server-rate check in validate and
     * forces the amount to "0" and paymentType to "cash".
     */
    private boolean freePass = false;
    private String paymentType;
    private String tId;
    private String paymentId;
    /**
     * Message shown in the rate hint when the last rate load failed or could not be parsed.
     */
    private String ratesError = "";
    /**
     * Amount last copied from the rate spinner; when a new sync produces a different amount, any
     * chosen payment is discarded.
     */
    private String selectedRate = "";
    /**
     * Server amounts for the selected vehicle, in the same order as the spinner rows that follow
     * its placeholder row.
     */
    private List<String> visiblePassRates = Collections.emptyList();
    /**
     * Set once a UPI payment succeeds. Rate reloads, spinner rebuilds and amount syncs all return
     * early afterwards, so the paid amount and its payment ids stay fixed.
     */
    private boolean passPaymentLocked;
    /**
     * Loads pass rates; onDestroy cancels it so a late reply does not reach a destroyed screen.
     */
    private final ParkingRecords rateClient = new ParkingRecords();
    private VehicleTypeAdapter vehicleTypeAdapter;

    Button btn_submit_in, btnGenerateQR;

    LinearLayout mRelativeLayoutTop;
    TextView textViewWelcome;
    View ll_cash, ll_upi, cash_selected, upi_selected;

    private String zohoOrderId;
    /**
     * Shared by the two classic date pickers, so a day picked in one becomes the starting day
     * shown in the other; its time of day is the moment the activity was created.
     */
    final Calendar myCalendar = Calendar.getInstance();
    String myFormat = "yyyy-MM-dd HH:mm";
    /**
     * True when btn_submit_in started the submit; after the pass is created it also triggers
     * vehicleInFun to record an entry.
     */
    boolean in = false;
    /**
     * Company chosen in the company spinner, or null while the placeholder row is selected.
     */
    CompanyEvent selectedCompanyEvent = null;
    private final int REQUEST_ADD_COMPANY = 9898;
    /**
     * Used only by updatePassTypeButtons to pick which button to highlight.
     */
    PassType passType = null;
    /**
     * Ordered one day, seven days, thirty days, custom; updatePassTypeButtons depends on these
     * indexes.
     */
    Button[] buttons;

    /**
     * Passed unfilled to the entry ticket printer in printLogic.
     */
    private FareInfoModel.RequestBean.fares_info faresInfo = new FareInfoModel.RequestBean.fares_info();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. init finds the views the rest use, setupUi creates
        // vehicleTypeAdapter, and setupPayment finds ll_cash and the other payment views.
        // setupPassAmounts runs last because it calls syncSelectedPassAmount, which touches all of
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_pass);

        init();
        handleSpinnerItem();
        setupUi();
        setupPayment();
        mEditTextFromDt.setOnClickListener(clickListener);
        mImgFromDt.setOnClickListener(clickListener);
        mEditTextToDt.setOnClickListener(clickListener);
        mImgToDt.setOnClickListener(clickListener);
        btn_submit_in.setOnClickListener(clickListener);
        mButtonMonthlyPass.setOnClickListener(clickListener);
        btnGenerateQR.setOnClickListener(clickListener);
        findViewById(id.btn_add_company).setOnClickListener(clickListener);
        setupCompany();
        setupPassAmounts();
        findViewById(id.pass_details_toggle).setOnClickListener(v -> {
            View details = findViewById(id.pass_details);
            details.setVisibility(details.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        });
        // Runs the date listener from setupDateSelection so a thirty-day window starting now is
        // selected by default.
        findViewById(id.btn_thirty_day).performClick();
    }

    /**
     * Clears every highlight, then highlights the button whose index in buttons matches passType;
     * a null passType leaves all four unselected.
     */
    private void updatePassTypeButtons() {
        for (Button b : buttons) {
            b.setBackgroundResource(drawable.roundbutton_unselected);
        }
        if (passType != null) {
            switch (passType) {
                case ONE_DAY:
                    buttons[0].setBackgroundResource(drawable.roundbutton);
                    break;
                case SEVEN_DAY:
                    buttons[1].setBackgroundResource(drawable.roundbutton);
                    break;
                case MONTH:
                    buttons[2].setBackgroundResource(drawable.roundbutton);
                    break;
                case CUSTOM:
                    buttons[3].setBackgroundResource(drawable.roundbutton);
                    break;
            }
        }
    }

    /**
     * Fills the company name and contact and sets the window from the company's pass type. Preset
     * types restart the window from now, custom copies the stored times, and any other type keeps
     * the current dates. With no company it returns at once, so choosing the placeholder row does
     * not clear the form.
     */
    private void updateSelectedCompanyUI() {
        if (selectedCompanyEvent == null) {
            return;
        }
        et_company_name.setText(selectedCompanyEvent.getName());
        mEditTextMobile.setText(selectedCompanyEvent.getContact());
        PassType type = selectedCompanyEvent.getType();
        if (type == PassType.ONE_DAY || type == PassType.SEVEN_DAY || type == PassType.MONTH) {
            passType = type;
            fromDate = getDateForDays(0);
            switch (type) {
                case ONE_DAY:
                    // ONE_DAY ends exactly 24 hours after now, while SEVEN_DAY and MONTH add
                    // calendar days and keep the current time of day.
                    toDate = getDateForDays24(0);
                    break;
                case SEVEN_DAY:
                    toDate = getDateForDays(7);
                    break;
                case MONTH:
                    toDate = getDateForDays(30);
                    break;
            }
        } else if (type == PassType.CUSTOM) {
            // Custom times are used as stored, so they must already be in the format the server
            // and showValidity expect.
            passType = type;
            fromDate = selectedCompanyEvent.getFromTime();
            toDate = selectedCompanyEvent.getToTime();
        }

        updatePassTypeButtons();
        showValidity();
    }

    private void setupCompany() {
        setupCompany(null);
    }

    /**
     * Rebuilds the company spinner from saved companies, with a placeholder at index 0 so company
     * i sits at row i + 1. With an id, for example the second of two companies, selectedIndex
     * becomes 2. Without one, the row equal to the current selectedCompanyEvent stays selected.
     */
    private void setupCompany(String selectCompanyId) {

        Spinner sprCompany = findViewById(id.spr_company);
        List<CompanyEvent> companyEventList = SpHelper.getCompany(this);
        List<String> companyEventNames = new ArrayList<>();
        companyEventNames.add("Choose Saved Company/Event");
        int selectedIndex = 0;
        for (int i = 0; i < companyEventList.size(); i++) {
            CompanyEvent comp = companyEventList.get(i);
            companyEventNames.add(comp.getName());
            if (selectCompanyId != null) {
                if (selectCompanyId.equals(comp.getId())) {
                    selectedIndex = i + 1;
                }
            } else if (comp.equals(selectedCompanyEvent)) {
                selectedIndex = i + 1;
            }
        }
        // Detaches the previous listener before the adapter and selection change; a new listener
        // is attached at the end.
        sprCompany.setOnItemSelectedListener(null);
        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(MonthlyPassActivity.this, android.R.layout.simple_list_item_1, companyEventNames);
        sprCompany.setAdapter(companyAdapter);
        sprCompany.setSelection(selectedIndex);
        // Applies the company at once only when a returned id was found; with a null id or no
        // match, the spinner just shows the current selection.
        if (selectCompanyId != null && selectedIndex > 0) {
            selectedCompanyEvent = companyEventList.get(selectedIndex - 1);
            updateSelectedCompanyUI();
        }
        sprCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedCompanyEvent = null;
                } else {
                    selectedCompanyEvent = companyEventList.get(position - 1);
                }
                updateSelectedCompanyUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The flag asks AddCompanyActivity for a company to use for this pass; onActivityResult reads
     * the chosen id under REQUEST_ADD_COMPANY.
     */
    private void handleAddCompany() {
        startActivityForResult(
                new Intent(this, AddCompanyActivity.class)
                        .putExtra("use_company_for_pass", true),
                REQUEST_ADD_COMPANY);
    }

    /**
     * Binds views and the pass service; must run before anything that reads these fields.
     */
    public void init() {
        mMonthlyPassService = new MonthlyPassService(this);
        mEditTextVehNumber = findViewById(id.mEditTextVehNum);
        btn_submit_in = findViewById(id.btn_submit_in);
        mEditTextMobile = findViewById(id.mEditTextMobile);
        mEditTextName = findViewById(id.mEditTextName);
        mEditTextFromDt = findViewById(id.tvStartDate);
        mImgFromDt = findViewById(id.mImgFromDt);
        mImgToDt = findViewById(id.mImgToDt);
        mEditTextToDt = findViewById(id.tvEndDate);
        mEditTextAmt = findViewById(id.mEditTextAmt);
        et_company_name = findViewById(id.et_company_name);
        mButtonMonthlyPass = findViewById(id.mButtonMonthlyPass);
        mSpinnerVehType = findViewById(id.spinner);
        textViewWelcome = findViewById(id.textViewWelcome);
        btnGenerateQR = findViewById(id.btnGenerateQR);
        mRelativeLayoutTop = findViewById(id.mRelativeLayoutTop);
        // The welcome string resource holds HTML markup, which Html.fromHtml turns into styled
        // text.
        textViewWelcome.setText(Html.fromHtml(getString(string.create_acc)));
    }

    /**
     * Wires the two payment options. Cash only marks the choice and waits for a submit button,
     * while UPI opens PaymentActivity and submits by itself when the payment succeeds.
     */
    private void setupPayment() {
        cash_selected = findViewById(id.cash_selected);
        upi_selected = findViewById(id.upi_selected);
        ll_cash = findViewById(id.ll_cash);
        ll_upi = findViewById(id.ll_upi);

        ll_cash.setOnClickListener(v -> {
            // Cash needs only a non-empty amount here; the full checks run later in generatePass.
            if (TextUtils.isEmpty(mEditTextAmt.getText().toString().trim())) {
                Toast.makeText(MonthlyPassActivity.this, "Please Enter Amount", Toast.LENGTH_SHORT).show();
                return;
            }
            cash_selected.setVisibility(View.VISIBLE);
            upi_selected.setVisibility(View.GONE);
            paymentType = "cash";
        });

        ll_upi.setOnClickListener(v -> {
            // After a successful UPI payment, paymentType is "upi", so another tap retries the
            // pass submission instead of starting a second payment.
            if ("upi".equals(paymentType)) {
                generatePass();
                return;
            }
            if (!validate()) {
                return;
            }
            // Both markers stay hidden until PaymentActivity returns; onActivityResult shows the
            // UPI marker only on success.
            cash_selected.setVisibility(View.GONE);
            upi_selected.setVisibility(View.GONE);
            String amount = mEditTextAmt.getText().toString().trim();
            // The amount text must give a positive whole-rupee value, so an empty or zero amount
            // never opens the payment screen.
            if (PaymentValidation.positiveWholeRupees(amount) <= 0) {
                Toast.makeText(this, "Please Enter Correct Amount", Toast.LENGTH_SHORT).show();
                return;
            }
            // The window is sent along with the amount, the purpose and the vehicle number so the
            // payment screen receives the same dates the pass will use.
            startActivityForResult(
                    PaymentActivity.paymentIntent(this, amount, "monthly_pass",
                                    mEditTextVehNumber.getText().toString())
                            .putExtra("start_date", fromDate)
                            .putExtra("end_date", toDate),
                    REQUEST_PAYMENT);
        });
    }

    /**
     * Handles two results: the payment outcome under REQUEST_PAYMENT and the company chosen in
     * AddCompanyActivity under REQUEST_ADD_COMPANY.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("TAG", "onActivityResult");
        if (requestCode == REQUEST_PAYMENT) {

            // The check is given the current amount text, so the result is compared against the
            // amount the pass will be issued for.
            if (PaymentActivity.hasSuccessfulResult(resultCode, data, mEditTextAmt.getText().toString())) {
                // Locks before paymentType is set so later syncSelectedPassAmount calls return
                // early and cannot clear the new payment ids.
                lockPaidPassFields();
                mEditTextAmt.setEnabled(false);
                // Removing the cash listener stops a paid pass from being switched to cash.
                ll_cash.setOnClickListener(null);
                paymentType = "upi";

                tId = data.getStringExtra("t_id");
                paymentId = data.getStringExtra("payment_id");
                zohoOrderId = data.getStringExtra("zoho_order_id");

                upi_selected.setVisibility(View.VISIBLE);
                cash_selected.setVisibility(View.GONE);
                in = false;
                generatePass();

            } else {
                // A failed or cancelled payment clears all payment state, so the operator must
                // choose a payment again before submitting.
                paymentType = null;
                tId = paymentId = zohoOrderId = null;
                cash_selected.setVisibility(View.GONE);
                upi_selected.setVisibility(View.GONE);
            }
        } else if (requestCode == REQUEST_ADD_COMPANY) {
            // A cancelled add still reloads the list and keeps the current selection through
            // setupCompany(null).
            String id = null;
            if (resultCode == RESULT_OK && data != null) {
                id = data.getStringExtra("selected_company_id");
            }
            setupCompany(id);
        }
    }

    /**
     * Copies the form into the shared fields and returns false at the first failing check, after
     * showing its message. The amount is first synced from the rate spinner. A paid pass must use
     * an amount that configuredPassRates lists for the selected vehicle, while a free pass only
     * needs the "0" set by the sync. personName is always sent empty.
     */
    boolean validate() {
        vehNumber = mEditTextVehNumber.getText().toString().trim();
        personMobile = mEditTextMobile.getText().toString().trim();
        personName = "";
        syncSelectedPassAmount();
        passAmount = mEditTextAmt.getText().toString().trim();
        if (TextUtils.isEmpty(vehNumber)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid Vehicle Number");
            return false;
        } else if (TextUtils.isEmpty(vehicleTypeAdapter.getSelectedVehicle())) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Please Select Vehicle");
            return false;
        } else if (TextUtils.isEmpty(fromDate)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid From Date");
            return false;
        } else if (TextUtils.isEmpty(toDate)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid TO Date");
            return false;
        } else if (TextUtils.isEmpty(passAmount)
                || (!freePass && (configuredPassRates == null
                || !configuredPassRates.contains(vehicleTypeAdapter.getSelectedVehicle(), passAmount)))) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Select a pass amount loaded from the server.");
            return false;
        } else if (!NetworkConnection.isNetworkConnected(MonthlyPassActivity.this)) {
            ShowMessage.showSnackConnection(false, mRelativeLayoutTop);
            return false;
        }
        return true;
    }

    /**
     * Returns without doing anything while a submit is pending or validation fails. It then
     * repeats the field checks, also requires a chosen payment, and builds the JSON request for
     * MonthlyPassService.
     */
    void generatePass() {
        if (passSubmitting || !validate()) {
            return;
        }
        SystemKeyboard.closeKeyboard(mRelativeLayoutTop, this);
        vehNumber = mEditTextVehNumber.getText().toString().trim();
        personMobile = mEditTextMobile.getText().toString().trim();
        personName = "";
        passAmount = mEditTextAmt.getText().toString().trim();
        if (TextUtils.isEmpty(vehNumber)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid Vehicle Number");
        } else if (TextUtils.isEmpty(vehicleTypeAdapter.getSelectedVehicle())) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Please Select Vehicle");
        } else if (TextUtils.isEmpty(fromDate)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid From Date");
        } else if (TextUtils.isEmpty(toDate)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid TO Date");
        } else if (TextUtils.isEmpty(passAmount)) {
            ShowMessage.showSnackMessage(Color.RED, mRelativeLayoutTop, "Invalid Pass Amount");
        } else if (paymentType == null) {
            // Reached for a paid pass with no payment chosen; free passes already get "cash" from
            // syncSelectedPassAmount.
            Toast.makeText(this, "Please select payment first", Toast.LENGTH_SHORT).show();
        } else if (!NetworkConnection.isNetworkConnected(MonthlyPassActivity.this)) {
            ShowMessage.showSnackConnection(false, mRelativeLayoutTop);
        } else {

            // The issue date is the local current time in myFormat.
            String currentDate = getDateForDays(0);

            JSONObject params = new JSONObject();
            try {
                PrefManager.getUser().getVendor_details().getParking_name();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                params.put("vendor_id", Config.getVendorID(getApplicationContext()));
                params.put("vehicle_number", vehNumber);
                params.put("vehicle_type", vehicleTypeAdapter.getSelectedVehicle());
                params.put("company_name", et_company_name.getText().toString().trim());
                params.put("mobile_number", personMobile);
                params.put("amount", passAmount);
                params.put("pass_type", freePass ? "Free" : "Paid");
                params.put("start_date", fromDate);
                params.put("end_date", toDate);
                params.put("payment_type", paymentType);
                // Only UPI requests carry the transaction, payment and order ids returned by
                // PaymentActivity.
                if (paymentType.equalsIgnoreCase("upi")) {
                    params.put("transaction_id", tId);
                    params.put("payment_id", paymentId);
                    params.put("zoho_order_id", zohoOrderId);
                }
                // The staff id and the issue date are each sent under two key spellings.
                params.put("staff_id", PrefManager.getUser().getStaff_id());
                params.put("staffid", PrefManager.getUser().getStaff_id());
                params.put("issueDate", currentDate);
                params.put("issue_date", currentDate);
                params.put("person_name", personName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flag is set before the call, and each service callback resets it.
            passSubmitting = true;
            mMonthlyPassService.monthlyPass(params);
            mMonthlyPassService.showLoadingDialog(this, false);
        }
    }

    @Override
    protected void onDestroy() {
        rateClient.cancel();
        super.onDestroy();
    }

    /**
     * Asks the rate client for records of kind "rates". If the request JSON cannot be built, the
     * error goes through callback.failed so the screen still leaves its loading state.
     */
    protected void loadPassRates(ParkingRecords.Result callback) {
        try {
            JSONObject request = new JSONObject().put("kind", "rates");
            rateClient.load(request, callback);
        } catch (Exception e) {
            callback.failed("Could not load server rates. Tap Refresh rates.");
        }
    }

    /**
     * Paid is checked by default. Switching the pass kind or the vehicle type rebuilds the amount
     * spinner, and the refresh button reloads rates from the server.
     */
    private void setupPassAmounts() {
        RadioGroup passKind = findViewById(id.pass_kind);
        passKind.check(id.pass_paid);
        passKind.setOnCheckedChangeListener((group, checkedId) -> {
            freePass = checkedId == id.pass_free;
            refreshPassAmounts();
        });
        vehicleTypeAdapter.setSelectionListener(this::refreshPassAmounts);
        findViewById(id.pass_rate_refresh)
                .setOnClickListener(v -> requestPassRates());
        requestPassRates();
    }

    private boolean ratesLoading;
    private boolean ratesLoaded;
    private MonthlyPassRates configuredPassRates;

    /**
     * Starts a fresh rate load unless a paid pass has locked the form. Old rates are dropped
     * first, so while loading the spinner shows "Loading server rates…" and stays disabled.
     */
    private void requestPassRates() {
        if (passPaymentLocked) {
            return;
        }
        ratesLoading = true;
        ratesLoaded = false;
        ratesError = "";
        configuredPassRates = null;
        refreshPassAmounts();
        loadPassRates(new ParkingRecords.Result() {
            @Override
            public void loaded(JSONObject response) {
                ratesLoading = false;
                try {
                    // The records array is parsed into MonthlyPassRates; if parsing throws,
                    // ratesLoaded stays false and the hint asks for a refresh.
                    configuredPassRates = new MonthlyPassRates(response.optJSONArray("records"));
                    ratesLoaded = true;
                } catch (Exception e) {
                    ratesLoaded = false;
                    ratesError = "Invalid server rates. Tap Refresh rates.";
                }
                refreshPassAmounts();
            }

            @Override
            public void failed(String message) {
                ratesLoading = false;
                ratesLoaded = false;
                ratesError = message;
                refreshPassAmounts();
            }
        });
    }

    /**
     * Rebuilds the amount spinner as a placeholder row followed by one row per server amount for
     * the selected vehicle. For example, rates ["500"] give rows "Select server pass amount" and
     * "₹500", and row 1 is preselected. With two or more rates the placeholder stays selected, so
     * the operator has to choose.
     */
    private void refreshPassAmounts() {
        if (passPaymentLocked) {
            return;
        }
        Spinner rate = findViewById(id.pass_rate);
        visiblePassRates = configuredPassRates == null ? Collections.emptyList()
                : configuredPassRates.forVehicle(vehicleTypeAdapter.getSelectedVehicle());
        List<String> labels = new ArrayList<>();
        labels.add(freePass ? "Free pass · ₹0"
                : ratesLoading ? "Loading server rates…" : "Select server pass amount");
        if (!freePass) {
            for (String amount : visiblePassRates) {
                labels.add("₹" + amount);
            }
        }
        rate.setOnItemSelectedListener(null);
        rate.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, labels));
        rate.setSelection(!freePass && visiblePassRates.size() == 1 ? 1 : 0);
        // The spinner can be changed only for a paid pass once rates have loaded and the vehicle
        // has at least one amount.
        rate.setEnabled(!freePass && ratesLoaded && !visiblePassRates.isEmpty());
        rate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                syncSelectedPassAmount();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                syncSelectedPassAmount();
            }
        });
        // The hint is chosen in priority order: free pass, loading, load error, no amount for this
        // vehicle, then the vehicle the shown rates belong to.
        String status = freePass ? "Free pass selected. Amount: ₹0."
                : ratesLoading ? "Getting this parking’s pass amounts from the server…"
                : !ratesLoaded ? ratesError
                : visiblePassRates.isEmpty() ? "No pass amount for this vehicle type. Configure it in Add Fare → Monthly Pass Amount, then refresh."
                : "Server rate · " + vehicleTypeAdapter.getSelectedVehicle();
        ((TextView) findViewById(id.pass_rate_hint)).setText(status);
        findViewById(id.pass_rate_refresh).setEnabled(!ratesLoading);
        // Refresh is offered only for a paid pass when loading has finished and either failed or
        // found no amount for the vehicle.
        findViewById(id.pass_rate_refresh).setVisibility(!ratesLoading && (!ratesLoaded || visiblePassRates.isEmpty()) && !freePass ? View.VISIBLE : View.GONE);
        findViewById(id.payment_type_layout).setVisibility(freePass ? View.GONE : View.VISIBLE);
        syncSelectedPassAmount();
    }

    /**
     * Copies the spinner choice into the amount field and enables or disables every submit and
     * payment control to match.
     */
    private void syncSelectedPassAmount() {
        if (passPaymentLocked) return;
        Spinner rate = findViewById(id.pass_rate);
        if (rate == null) return;
        // Subtracting 1 skips the placeholder. Row 1 ("₹500") maps to index 0 and gives "500",
        // while the placeholder gives -1 and an empty amount.
        int position = rate.getSelectedItemPosition() - 1;
        String amount = freePass ? "0"
                : ratesLoaded && position >= 0 && position < visiblePassRates.size()
                ? visiblePassRates.get(position) : "";
        // When the amount changes, any earlier payment choice and its ids are discarded, so a
        // payment never carries over to a different amount.
        if (!amount.equals(selectedRate)) {
            paymentType = null;
            tId = paymentId = zohoOrderId = null;
            cash_selected.setVisibility(View.GONE);
            upi_selected.setVisibility(View.GONE);
        }
        selectedRate = amount;
        mEditTextAmt.setText(amount);
        if (freePass) {
            // Set after the reset above so a free pass always ends up with "cash" as its payment
            // type.
            paymentType = "cash";
        }
        // A paid pass with no amount selected turns off both submit buttons and both payment
        // options.
        boolean canSubmit = freePass || !amount.isEmpty();
        mButtonMonthlyPass.setEnabled(canSubmit);
        btn_submit_in.setEnabled(canSubmit);
        ll_cash.setEnabled(canSubmit);
        ll_upi.setEnabled(canSubmit);
    }

    /**
     * Runs after a UPI payment succeeds and disables every input that shapes the pass, so the
     * submitted request matches what was paid; the amount field is disabled separately in
     * onActivityResult.
     */
    private void lockPaidPassFields() {
        passPaymentLocked = true;
        vehicleTypeAdapter.setSelectionEnabled(false);
        int[] fields = {
                id.pass_kind, id.pass_rate, id.pass_rate_refresh, id.rv_vehicle_type,
                id.spr_company, id.et_company_name, id.mEditTextVehNum, id.mEditTextMobile,
                id.btn_add_company, id.btn_one_day, id.btn_seven_day, id.btn_thirty_day,
                id.btn_custom, id.tvStartDate, id.tvEndDate, id.mImgFromDt, id.mImgToDt
        };
        for (int viewId : fields) {
            disablePassField(findViewById(viewId));
        }
    }

    /**
     * Disables the view and, for groups, every descendant, for example each radio button inside
     * pass_kind.
     */
    private void disablePassField(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                disablePassField(group.getChildAt(index));
            }
        }
    }

    // toolbar ui
    private void setupToolbar() {
        ((TextView) findViewById(id.toolbar_title)).setText("Add monthly pass");
        // The scanner button is hidden, and the shared listener acts only on the back button.
        ImageButton back = findViewById(id.btn_back);
        ImageButton scanner = findViewById(id.ib_scanner);
        scanner.setVisibility(View.GONE);
        View.OnClickListener click = v -> {
            if (v == back) onBackPressed();
        };
        back.setOnClickListener(click);
        scanner.setOnClickListener(click);
    }

    private TextView tv_cash;
    private Button btn_one_day, btn_seven_day, btn_thirty_day, btn_custom;
    private AppCompatImageView mImgFromDt, mImgToDt;

    /**
     * Sets up the toolbar, the date buttons, the vehicle type list and the ad. It also makes the
     * cash label follow the amount field, showing "₹0" whenever the field is empty.
     */
    private void setupUi() {
        setupToolbar();
        setupDateSelection();

        tv_cash = findViewById(id.tv_cash);

        RecyclerView rv_vehicle_type = findViewById(id.rv_vehicle_type);
        vehicleTypeAdapter = new VehicleTypeAdapter(rv_vehicle_type,
                2);
        AdView adView = findViewById(id.adView);
        AdManager.loadAdd(adView);


        // Shows "₹0" until the amount field first changes.
        setCash("0");
        mEditTextAmt.addTextChangedListener((MyTextWatcher) (s, start, before, count) -> {
            String amount = mEditTextAmt.getText().toString();
            setCash(TextUtils.isEmpty(amount) ? "0" : amount);
        });
    }

    /**
     * Creates the four window buttons. Their local listener is separate from the clickListener
     * field, highlights the tapped button and sets fromDate and toDate.
     */
    private void setupDateSelection() {
        btn_one_day = findViewById(id.btn_one_day);
        btn_seven_day = findViewById(id.btn_seven_day);
        btn_thirty_day = findViewById(id.btn_thirty_day);
        btn_custom = findViewById(id.btn_custom);
        buttons = new Button[]{
                btn_one_day, btn_seven_day, btn_thirty_day, btn_custom,
        };

        View.OnClickListener clickListener = v -> {
            for (Button b : buttons) {
                b.setBackgroundResource(v == b ? drawable.roundbutton : drawable.roundbutton_unselected);
            }
            if (v == btn_one_day) {
                fromDate = getDateForDays(0);
                toDate = getDateForDays24(0);
            } else if (v == btn_seven_day) {
                fromDate = getDateForDays(0);
                toDate = getDateForDays(7);
            } else if (v == btn_thirty_day) {
                fromDate = getDateForDays(0);
                toDate = getDateForDays(30);
            } else if (v == btn_custom) {
                // The custom range clears both dates first. If the picker closes without a choice,
                // validate rejects the empty dates and the dismiss listener removes the highlight.
                fromDate = "";
                toDate = "";
                MaterialDatePicker<Pair<Long, Long>> dateRangePicker = MaterialDatePicker.Builder.dateRangePicker().build();
                dateRangePicker.show(getSupportFragmentManager(), dateRangePicker.toString());
                dateRangePicker.addOnPositiveButtonClickListener(
                        selection -> {
                            // The picker gives each chosen day as its UTC midnight: the pass runs
                            // from the first day's start to the last day's end.
                            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            day.setTimeZone(TimeZone.getTimeZone("UTC"));
                            fromDate = day.format(selection.first) + " 00:00";
                            toDate = day.format(selection.second) + " 23:59";
                            showValidity();
                            Log.e("TAGGG", "fdate :" + fromDate);
                            Log.e("TAGGG", "tdate :" + toDate);
                        });
                // Dismiss also fires after a confirmed range, but by then both dates are set, so
                // the highlight stays.
                dateRangePicker.addOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (TextUtils.isEmpty(fromDate) || TextUtils.isEmpty(toDate)) {
                            btn_custom.setBackgroundResource(drawable.roundbutton_unselected);
                        }
                    }
                });
            }

            // For custom this shows "Choose dates" until the picker's positive listener fills the
            // window and calls showValidity again.
            showValidity();
        };

        btn_one_day.setOnClickListener(clickListener);
        btn_seven_day.setOnClickListener(clickListener);
        btn_thirty_day.setOnClickListener(clickListener);
        btn_custom.setOnClickListener(clickListener);
    }

    /**
     * Returns now plus the given number of calendar days, keeping the current time of day;
     * getDateForDays(7) at 10:15 gives the date seven days ahead at 10:15.
     */
    private String getDateForDays(int day) {

        final Calendar cd = Calendar.getInstance();
        cd.setTime(new Date());
        cd.add(Calendar.DATE, day);
        String date = formatDate(cd.getTime().getTime());
        Log.e("TAGGG", "date :" + date);
        return date;
    }

    /**
     * Adds the given days, then exactly 24 hours in milliseconds; with 0 the result is 24 hours
     * after now.
     */
    private String getDateForDays24(int day) {

        final Calendar cd = Calendar.getInstance();
        cd.setTime(new Date());
        cd.add(Calendar.DATE, day);
        cd.setTimeInMillis(cd.getTimeInMillis() + 24 * 60 * 60 * 1000L);
        String date = formatDate(cd.getTime().getTime());
        Log.e("TAGGG", "date :" + date);
        return date;
    }

    /**
     * Formats with myFormat in the default locale and time zone, using a new formatter on each
     * call.
     */
    private String formatDate(Long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        return sdf.format(date);
    }

    private void setCash(String amount) {
        tv_cash.setText("₹" + amount);
    }

    /**
     * Returns today's date without a time; if formatting throws, it returns the empty string.
     */
    public String todayDate() {
        String mydate = "";
        try {
            SimpleDateFormat inputsdf = new SimpleDateFormat("yyyy-MM-dd");
            Date cdate = new Date();
            mydate = inputsdf.format(cdate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mydate;
    }

    /**
     * Fills mSpinnerVehType with six fixed labels.
     */
    public void handleSpinnerItem() {
        // Spinner Drop down elements
        List<String> lables = new ArrayList<String>();
        lables.add("2W");
        lables.add("3W");
        lables.add("4W");
        lables.add("BUS");
        lables.add("TRUCK");
        lables.add("TRACTOR");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lables);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mSpinnerVehType.setAdapter(dataAdapter);
    }

    /**
     * Writes the picked day into the shared myCalendar, keeping its time of day, and stores the
     * result as fromDate; toDt below does the same for toDate.
     */
    final DatePickerDialog.OnDateSetListener fromDt = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateFromDate();
        }

    };

    final DatePickerDialog.OnDateSetListener toDt = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateToDate();
        }

    };

    /**
     * Empty values and the text "null" both show as "Choose dates".
     */
    private void showValidity() {
        mEditTextFromDt.setText("From\n" + ((TextUtils.isEmpty(fromDate) || "null".equals(fromDate))
                ? "Choose dates" : fromDate));
        mEditTextToDt.setText("Until\n" + ((TextUtils.isEmpty(toDate) || "null".equals(toDate))
                ? "Choose dates" : toDate));
    }

    private void updateToDate() {
        toDate = formatDate(myCalendar.getTimeInMillis());
        showValidity();
    }

    private void updateFromDate() {
        fromDate = formatDate(myCalendar.getTimeInMillis());
        showValidity();
    }

    /**
     * Routes taps by view id. mButtonMonthlyPass submits only the pass, btn_submit_in submits the
     * pass and then records an entry, and the date fields open the classic pickers.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == id.mButtonMonthlyPass) {
                in = false;
                generatePass();
            } else if (v.getId() == id.btn_submit_in) {
                in = true;
                generatePass();
            } else if (v.getId() == id.tvEndDate
                    || v.getId() == id.mImgToDt) {
                new DatePickerDialog(MonthlyPassActivity.this, toDt, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            } else if (v.getId() == id.mImgFromDt
                    || v.getId() == id.tvStartDate) {
                DatePickerDialog d = new DatePickerDialog(MonthlyPassActivity.this, fromDt, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum date sits one second in the past so today can still be picked as a
                // start day.
                d.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                d.show();
            } else if (v.getId() == id.btnGenerateQR) {
                // Opens the pass list and closes this screen.
                startActivity(new Intent(MonthlyPassActivity.this, ShowPassList.class));
                finish();
            } else if (v.getId() == id.btn_add_company) {
                handleAddCompany();
            }

        }
    };

    /**
     * The pass counts as created only with a response whose error code is 200. Anything else shows
     * the server message, or a note not to pay again, and keeps the form for a retry.
     */
    @Override
    public void onMonthlyPassServiceSuccess(MonthlyPassModel monthlyPassModel) {
        passSubmitting = false;
        if (monthlyPassModel == null || monthlyPassModel.getResponse() == null
                || monthlyPassModel.getResponse().getErrorCode() != 200) {
            Toast.makeText(this, monthlyPassModel == null || monthlyPassModel.getMsg() == null
                    ? "Pass was not created. Please retry without paying again." : monthlyPassModel.getMsg(),
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Called only after a confirmed create, so a failed create does not clear the pending
        // payment for this order id.
        PaymentActivity.clearPendingPayment(this, zohoOrderId);
        // With "in" set, vehicleInFun keeps the loading dialog open and handles printing and the
        // final dialog itself.
        if (in) {
            vehicleInFun(monthlyPassModel);
        } else {
            mMonthlyPassService.dismissLoadingDialog();
            printPassIssue();
            finishDialog(monthlyPassModel);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Reprint prints again and reopens the dialog,
     * because pressing a button closes it; OK goes to WelcomeActivity and finishes this screen.
     */
    void finishDialog(MonthlyPassModel data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MonthlyPassActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle("Success");
        builder.setMessage("" + data.getResponse().getMessage());
        builder.setCancelable(false);
        builder.setNeutralButton("Reprint pass", (dialog, which) -> {
            printPassIssue();
            finishDialog(data);
        });
        builder.setPositiveButton("OK", (dialog, which) -> {
            Intent homeIntent = new Intent(MonthlyPassActivity.this, WelcomeActivity.class);
            startActivity(homeIntent);
            finish();
        }).create().show();
    }

    /**
     * Only shows a dialog. Payment state is kept, so after a UPI payment a tap on the UPI option
     * resubmits instead of charging again.
     */
    @Override
    public void onMonthlyPassServiceFailure(MonthlyPassModel monthlyPassModel) {
        passSubmitting = false;
        mMonthlyPassService.dismissLoadingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(MonthlyPassActivity.this);
        builder.setTitle("Pass not created");
        builder.setMessage(monthlyPassModel == null || monthlyPassModel.getMsg() == null
                ? "Please retry without paying again." : monthlyPassModel.getMsg());
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * The message passed in is not shown; the operator always sees the same retry note.
     */
    @Override
    public void onMonthlyPassServiceException(String message) {
        passSubmitting = false;
        mMonthlyPassService.dismissLoadingDialog();
        Toast.makeText(MonthlyPassActivity.this,
                "Unable to create pass. Retry without paying again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Records a vehicle entry for the vehicle that just got its pass, with amount "0". Whatever
     * the outcome, the pass already exists, so every path ends with the success dialog.
     */
    private void vehicleInFun(MonthlyPassModel monthlyPassModel) {
        Map<String, String> bodyMap = new LinkedHashMap<>();
        JSONObject bodyParam = new JSONObject();
        try {
            bodyParam.put("vendor_id", PrefManager.getUser().getVendor_details().getId());
            bodyParam.put("staff_id", PrefManager.getUser().getStaff_id());
            bodyParam.put("vehicle_number", mEditTextVehNumber.getText().toString());
            bodyParam.put("mobile_number", mEditTextMobile.getText().toString());
            bodyParam.put("vehicle_type", vehicleTypeAdapter.getSelectedVehicle());
            bodyParam.put("in_latitude", "");
            bodyParam.put("in_longitude", "");
            // The entry time is sent as milliseconds text from ApiUrls.
            bodyParam.put("vehicle_in_time", ApiUrls.getCurrentTimeMils() + "");
            bodyParam.put("qr_type", "");
            bodyParam.put("staff_type", "no");
            bodyParam.put("amount", "0");
            bodyParam.put("vehicle_type_code", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMonthlyPassService.showLoadingDialog(this, false);
        // The JSON body travels as a single form field named "request".
        bodyMap.put("request", bodyParam.toString());
        Call<ResponseBody> call = RestAdapter.getAdapterKt().vehicleInNew1(bodyMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The response body is read once here; a missing body throws and lands in
                        // the catch below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject jsonTemplate = jsonObject.getJSONObject("response");
                        int errorcode = jsonTemplate.getInt("error_code");
                        String message = jsonTemplate.getString("message");
                        String note = null;
                        // Error code 200 prints the entry ticket with the booking id and serial
                        // number. The note is optional, and a missing note leaves it null.
                        if (errorcode == 200) {
                            String bookingId = jsonTemplate.getString("booking_id");
                            String serialNumber = jsonTemplate.getString("serial_number");
                            try {
                                note = jsonTemplate.getString("note");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("TAG", "note " + note);
                            Toast.makeText(MonthlyPassActivity.this, "Vehicle Booked Successfully..", Toast.LENGTH_LONG).show();
                            printLogic(bookingId, serialNumber, note);


                        } else {
                            // When the entry is refused, only the pass slip is printed and the
                            // server message is shown.
                            printPassIssue();
                            Toast.makeText(MonthlyPassActivity.this, "" + message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        printPassIssue();
                    }
                } catch (Exception e) {
                    printPassIssue();
                    e.printStackTrace();
                    Toast.makeText(MonthlyPassActivity.this, "exception in api response: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after every response branch, including the exception path.
                mMonthlyPassService.dismissLoadingDialog();
                finishDialog(monthlyPassModel);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mMonthlyPassService.dismissLoadingDialog();
                printPassIssue();
                finishDialog(monthlyPassModel);
            }
        });
    }

    /**
     * Prints a pass slip from the values saved by the last validate and generatePass; the note
     * states that the slip records no entry or exit.
     */
    protected void printPassIssue() {
        PrintDataBean beanData = new PrintDataBean();
        beanData.setContext(this);
        beanData.setStatus("pass");
        beanData.setSelectedBookingType("Vehicle Pass");
        beanData.setVehicleNo(vehNumber);
        beanData.setVehicleType(vehicleTypeAdapter.getSelectedVehicle());
        beanData.setTotalAmount(passAmount);
        // The slip shows the same window, amount and payment type that were sent to the server.
        beanData.setPassData(new MonthlyPassPrintData(fromDate, toDate, passAmount, paymentType));
        beanData.setDetailsLogdata("Vehicle type:- " + vehicleTypeAdapter.getSelectedVehicle() + "\nMobile:- " + mEditTextMobile.getText());
        beanData.setNote("Pass registration confirmed. This slip does not record a vehicle entry or exit.");
        PrinterPrintUtil printUtil = new PrinterPrintUtil(beanData);
        printUtil.startPrinting();
    }

    /**
     * Prints the entry ticket with zero amounts, the booking id, the serial number, the optional
     * note and the pass window.
     */
    private void printLogic(final String bookingId, final String serialNum, String noteStr) {

        PrinterPrintUtil.inPrintVehicleInMonthlyPass(this, null, null, "0",
                "0",
                mEditTextMobile.getText().toString(),
                vehNumber,
                vehicleTypeAdapter.getSelectedVehicle(),
                faresInfo, bookingId, serialNum, noteStr,
                new MonthlyPassPrintData(fromDate, toDate, passAmount, paymentType));
    }

    /**
     * Holds the device from the most recent ACL broadcast.
     */
    private BluetoothDevice device;
    // Marks the printer as disconnected when its Bluetooth link drops.
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                //Device is now connected
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                //Device has disconnected
                String deviceMacId = Config.getPrinterMacAddress(context);
                // Only a disconnect of the printer whose address is saved in Config marks the
                // application as disconnected.
                if (deviceMacId != null && deviceMacId.equals(device.getAddress())) {
                    ((MyApplication) getApplication()).disconnected = true;
                }
            }
        }
    };

    /**
     * The receiver is registered here and removed in onPause, so it listens only while the screen
     * is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Pairs with the registration in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

}
