/*
 * Runs the vehicle entry (IN) screen. It reads the vehicle number, vehicle type, booking type and
 * a staff-free flag, then asks the server for the amount due at IN through EntryCollection. It
 * collects that amount in cash or through PaymentActivity, and can attach a camera photo from app
 * cache storage. It then posts the entry, as multipart when a valid photo exists, and prints a
 * slip. Shared fields link the steps: price, vehType and advanceAmt come from the quote;
 * quotePending and inProgress block overlapping requests; photo paths and the quote are saved
 * across recreation so a late camera or payment result still matches.
 */
package com.developer.digital_parking.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developer.digital_parking.MyFileProvider;
import com.developer.digital_parking.R;
import com.developer.digital_parking.aemprinter.PrinterPrintUtil;
import com.developer.digital_parking.databinding.FragmentFragmentVehicleInBinding;
import com.developer.digital_parking.model.BaseResponse;
import com.developer.digital_parking.model.FareInfoModel;
import com.developer.digital_parking.transaction.ApiUrls;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.transaction.RestServiceKt;
import com.developer.digital_parking.transaction.ServerClock;
import com.developer.digital_parking.transaction.apis.NewVehicleINService;
import com.developer.digital_parking.ui.EntryCollection;
import com.developer.digital_parking.ui.LocationService.LocationActivity;
import com.developer.digital_parking.ui.activity.PaymentActivity;
import com.developer.digital_parking.ui.activity.Portrait;
import com.developer.digital_parking.ui.activity.VehicleInOutActivity;
import com.developer.digital_parking.ui.adapter.VehicleTypeAdapter;
import com.developer.digital_parking.ui.dialog.AddEntryTypeActivity;
import com.developer.digital_parking.util.AdManager;
import com.developer.digital_parking.util.ConnectivityChangeReceiver;
import com.developer.digital_parking.util.MultiRowsRadioGroup;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.MyEditText;
import com.developer.digital_parking.util.NumberKeyboard;
import com.developer.digital_parking.util.PaymentValidation;
import com.developer.digital_parking.util.PhotoCompressor;
import com.developer.digital_parking.util.PrefManager;
import com.developer.digital_parking.util.ShowMessage;
import com.developer.digital_parking.util.StaffPermissions;
import com.developer.digital_parking.util.VehicleInPhotoPolicy;
import com.developer.digital_parking.util.VehiclePhoto;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentVehicleIn extends Fragment implements NewVehicleINService.OnVehicleINServiceListener, LocationActivity.MyLocationListener {

    /**
     * Set in onCreateView by casting the host activity; setData reads its data and printLogic
     * hands it to the printer.
     */
    public VehicleInOutActivity activity;
    public View view;
    Button mButtonVehicleIN, btnVehcleInQR, btnVehcleInPrint;
    MultiRowsRadioGroup mRadioGroup;
    MyEditText mEditTextVehNumber, mEditTextMobileNumber;
    NewVehicleINService mVehicleINService;
    private ArrayList<Integer> bookingTypeIds = new ArrayList<>();
    /**
     * Filled from StaffPermissions.bookingTypes() in loadBookingTypes; spinner positions index
     * straight into this list.
     */
    private ArrayList<String> bookingTypeNames = new ArrayList<>();
    private Spinner sprBookingType;
    /**
     * Null until restored or until loadBookingTypes sets it, which falls back to "Direct". It
     * decides whether a photo is required, goes into every quote and is posted as parking_type.
     */
    private String selectedBookingTypeName = null;
    boolean isFirstTimeLoad = false;
    /**
     * Set in vehicleInFun just before posting: "0" for a staff-free entry, otherwise advanceAmt.
     * It is then passed to the printed slip.
     */
    String baseFareValue = "0";
    ProgressDialog pDialog;
    /**
     * Set from the vehicle type of a loaded quote. vehicleInFun refuses to post while it is null
     * or empty, and the service success callback resets it to "".
     */
    String vehType = null;
    /**
     * Posted as "amount" for non-staff entries. It takes the quoted amount, or the price after a
     * successful UPI payment, and goes back to "0" on a failed payment or a reset.
     */
    String advanceAmt = "0";
    String mobileNumber = "0";
    String vehNumber = null;
    Spinner mSpinnerVehicleType;
    CoordinatorLayout mCoordinatorLayoutMaintop;
    TextView txtBaseFareValue;
    private ImageView iv_image;
    private ArrayList<String> listType = new ArrayList<>();
    private FragmentFragmentVehicleInBinding binding;

    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    private ArrayList<String> permissionsToRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stay 0.0 until getLatLong receives a non-null location; vehicleInFun sends them as strings,
     * so "0.0" is posted when no fix arrived.
     */
    private double mLat = 0.0, mLong = 0.0;
    private LocationActivity mLocationActivity;
    private Context mContext;
    /**
     * Replaced by a successful fareInfo response and passed unchanged to printLogic.
     */
    private FareInfoModel.RequestBean.fares_info faresInfo = new FareInfoModel.RequestBean.fares_info();
    ProgressDialog progressDialog;
    private boolean isPrint = false;
    private boolean withPhoto = false;
    private JSONArray jsonPostToPrint;
    private VehicleTypeAdapter vehicleTypeAdapter;
    /**
     * Loads the quote used to collect and submit. It is kept apart from displayCollection so a
     * display refresh can be cancelled without touching the submit quote.
     */
    private final EntryCollection collection = new EntryCollection();
    /**
     * The accepted, compressed photo and the vehicle number typed when the camera was opened. Both
     * are set together in the compression callback and cleared together in clearVehiclePhoto.
     */
    private String currentPhotoPath, capturedPhotoVehicle;
    /**
     * The file the camera app writes into and the number typed when it opened. They are kept until
     * the camera result is handled, and saved in onSaveInstanceState in case the fragment is
     * recreated meanwhile.
     */
    private String pendingPhotoPath, pendingPhotoVehicle;
    /**
     * True from the start of a submit quote until its callback runs ready(). While set, a second
     * quote and any display refresh return at once.
     */
    private boolean quotePending;
    /**
     * The inline entry panel inside this fragment's own layout, not a separate window. It stays
     * null when showInDialog is denied the vehicle_in permission, so methods that check it do
     * nothing.
     */
    private View vehicleInDialog;
    /**
     * Serves refreshCollectionDisplay only; quoteEntry cancels it before a submit quote so a late
     * display answer can't overwrite the quote's text.
     */
    private final EntryCollection displayCollection = new EntryCollection();

    String price = "0";
    EditText mEditTextAdvanceAmt;
    /**
     * Set by a tap on the cash row (or by the cash-default preference). Together with a payable
     * quote it lets quoteEntry post directly.
     */
    boolean cashSelected = false;
    /**
     * Becomes true only after PaymentActivity reports a successful payment. While true, quoteEntry
     * skips quoting, cash taps are ignored and display refreshes are skipped.
     */
    boolean upiSelected = false;
    CheckBox cbAAdvancemountAsBaseFare;
    private String selectEntryType = "Select Entry Type";
    private String manageEntryType = "Manage Entry Type";
    private String selectedEntryType = null;
    private final int REQUEST_ADD_ENTRY = 2222;

    /**
     * Filled from the payment result extras and posted only when upiSelected is true;
     * showInDialog, failed payments and resetInlineAfterSuccess set them back to null.
     */
    String tId;
    String paymentId, zohoOrderId;

    /* Rapid tap used to double-post; the flag makes the second call a no-op. */
    boolean inProgress = false;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell apart the
     * payment screen, the camera and the camera permission prompt.
     */
    public static final int REQUEST_PAYMENT = 2;
    private static final int REQUEST_IMAGE_CAPTURE = 3101;
    private static final int ALL_PERMISSIONS_RESULT = 1011;
    private static final int REQUEST_CAMERA_PERMISSION = 121;

    /**
     * Rejects any input that contains whitespace.
     */
    InputFilter filter = new InputFilter() {
        @Nullable
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning "" drops the whole inserted chunk if any character in it is whitespace;
            // for example, pasting "AB 12" inserts nothing, while "AB12" passes because null keeps
            // the source as is.
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /** Rejects a single typed space. */
    InputFilter spaceFilter = new InputFilter() {
        @Nullable
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Only a source equal to exactly one space is dropped. A longer insert that contains a
            // space, such as a pasted "AB 12", is compared as a whole and kept.
            return source.equals(" ") ? "" : null;
        }
    };

    public FragmentVehicleIn() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the keys written in onSaveInstanceState, so a camera or payment result that
        // arrives after recreation still finds its pending file and the quote it was opened for.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("photo.current");
            capturedPhotoVehicle = savedInstanceState.getString("photo.vehicle");
            pendingPhotoPath = savedInstanceState.getString("photo.pending");
            pendingPhotoVehicle = savedInstanceState.getString("photo.pendingVehicle");
            // A missing key yields "Direct", the same fallback loadBookingTypes applies.
            selectedBookingTypeName = savedInstanceState.getString("photo.category", "Direct");
            // The quote the payment screen was opened for; a paid result is checked against it.
            price = savedInstanceState.getString("quote.price", "0");
            vehType = savedInstanceState.getString("quote.type");
        }
        // The withPhoto argument makes a photo mandatory for every entry, whatever the booking
        // type, and shows the take-photo layout.
        if (getArguments() != null) {
            withPhoto = getArguments().getBoolean("withPhoto", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        activity = (VehicleInOutActivity) getActivity();
        mContext = activity.getApplicationContext();
        // Connects a location client and creates the service; this must happen before the view
        // exists because onDestroyView disconnects the same client.
        initParam();
        // ADJUST_RESIZE shrinks the window above the soft keyboard so the lower form fields stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        binding = FragmentFragmentVehicleInBinding.inflate(inflater, container, false);
        view = binding.getRoot();

        mVehicleINService = new NewVehicleINService(this);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        mButtonVehicleIN = view.findViewById(R.id.buttonVehicleIn);
        btnVehcleInQR = view.findViewById(R.id.btnVehcleInQR);
        btnVehcleInPrint = view.findViewById(R.id.btnVehcleInPrint);
        mRadioGroup = view.findViewById(R.id.radioGroup);
        mEditTextVehNumber = view.findViewById(R.id.mEditTextVehNumber);
        // setFilters replaces the whole filter array, so any length or input filters declared in
        // the layout no longer apply to this field.
        mEditTextVehNumber.setFilters(new InputFilter[]{spaceFilter});
        cbAAdvancemountAsBaseFare = view.findViewById(R.id.cbAAdvancemountAsBaseFare);
        mEditTextMobileNumber = view.findViewById(R.id.mEditTextMobileNum);
        mEditTextAdvanceAmt = view.findViewById(R.id.mEditTextAdvanceAmt);
        txtBaseFareValue = view.findViewById(R.id.txtBaseFareValue);
        // The visible base fare and the field start at zero each time a view is created, and the
        // advance checkbox starts unchecked.
        txtBaseFareValue.setText("Base Fare: " + getResources().getString(R.string.currency) + "0");
        baseFareValue = "0";
        cbAAdvancemountAsBaseFare.setChecked(false);
        mSpinnerVehicleType = view.findViewById(R.id.spinnerVehicle);
        mCoordinatorLayoutMaintop = view.findViewById(R.id.coordinatorLayoutMainTop);

        listType.add("Select Vehicle Type");
        if (PrefManager.getUser() != null && PrefManager.getUser().getFare_info_price() != null && PrefManager.getUser().getFare_info_price().get_$2W() != null && !PrefManager.getUser().getFare_info_price().get_$2W().isEmpty())
            listType.add("2 Wheeler");
        if (PrefManager.getUser() != null && PrefManager.getUser().getFare_info_price() != null) {
            if (PrefManager.getUser().getFare_info_price().get_$4W() != null && !PrefManager.getUser().getFare_info_price().get_$4W().isEmpty())
                listType.add("4 Wheeler");
            if (PrefManager.getUser().getFare_info_price().get_$3W() != null && !PrefManager.getUser().getFare_info_price().get_$3W().isEmpty())
                listType.add("3 Wheeler");
            if (PrefManager.getUser().getFare_info_price().get_$BUS() != null && !PrefManager.getUser().getFare_info_price().get_$BUS().isEmpty())
                listType.add("BUS");
            if (PrefManager.getUser().getFare_info_price().get_$TRUCK() != null && !PrefManager.getUser().getFare_info_price().get_$TRUCK().isEmpty())
                listType.add("TRUCK");
        }
        iv_image = view.findViewById(R.id.iv_image);
        ArrayList<String> list = PrefManager.getDefaultVehicles();
        listType.clear();
        listType.addAll(list);

        // The adapter is attached only when the default vehicle list has entries; an empty list
        // leaves this spinner without an adapter.
        if (listType.size() > 0) {
            ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, listType);
            spinnerAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerVehicleType.setAdapter(spinnerAdapter1);
        }
        // Prefills the number and vehicle radio from the activity's data when it carries a record.
        setData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("PrefDebug", "Fare info saved: " + new Gson().toJson(Objects.requireNonNull(PrefManager.getUser()).getFare_info_price()));
        Log.d("PrefDebug", "Fare info saved: " + new Gson().toJson(Objects.requireNonNull(PrefManager.getPrice("4W"))));
        // Must run before showInDialog, which reads vehicleTypeAdapter for the vehicle icon and
        // through refreshCollectionDisplay.
        setupVehicleType(view);
        AdManager.loadAdd(view.findViewById(R.id.adView));
        showInDialog();
        // A photo counts only for the number it was taken for, so every edit to the number
        // re-evaluates and redraws the photo panel.
        mEditTextVehNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePhotoPanel();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The saved number and vehicle type are restored after the watcher is attached, so the
        // restored text also refreshes the photo panel.
        if (savedInstanceState != null) {
            mEditTextVehNumber.setText(savedInstanceState.getString("photo.formVehicle", ""));
            vehicleTypeAdapter.restoreSelection(savedInstanceState.getString("photo.type"));
        }
        ServerClock.bind(view.findViewById(R.id.entry_clock));
        // The separate take-photo layout is shown only in withPhoto mode; the inline panel's
        // capture button works in both modes.
        binding.layoutTakePhoto.setVisibility(withPhoto ? View.VISIBLE : View.GONE);
        binding.layoutTakePhoto.setOnClickListener(v -> requestVehiclePhoto());
        // The on-screen number keyboard belongs to the activity layout and is pointed at this
        // fragment's vehicle number field.
        if (getActivity() != null) {
            NumberKeyboard keyboard = getActivity().findViewById(R.id.number_keyboard);
            keyboard.setEdittext(binding.mEditTextVehNumber);
            keyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places FragmentVehicleInWithCamera in the placeholder and listens for its "ImagePath"
     * result, copying the result's "path" string into the vehicle number field.
     */
    private void setupCameraView() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.placeholder, new FragmentVehicleInWithCamera());
        ft.commit();
        getChildFragmentManager().setFragmentResultListener("ImagePath", this, (requestKey, result) -> {
            String vehNumber = result.getString("path");
            binding.mEditTextVehNumber.setText(vehNumber);
        });
    }

    /**
     * Handler for the submit button: quotes without switching to UPI, so the cash or no-payment
     * branch of quoteEntry decides what happens next.
     */
    private void validate() {
        quoteEntry(false);
    }

    /** Fetches the server quote, then collects it by UPI or cash before vehicle IN. */
    private void quoteEntry(boolean upiAfterQuote) {
        // A quote or a post already in flight makes a repeat tap a no-op.
        if (quotePending || inProgress) return;
        // After a successful UPI payment the paid amount is final, so no new quote is taken and
        // the entry goes straight to posting.
        if (upiSelected) {
            vehicleInFun();
            return;
        }
        String vehicleNumber = mEditTextVehNumber.getText().toString().trim();
        String vehicleType = vehicleTypeAdapter.getSelectedVehicle();
        String parkingType = selectedBookingTypeName;
        // The staff checkbox marks a free entry; it is part of the quote request and of the match
        // checked in ready().
        boolean free = ((CheckBox) vehicleInDialog.findViewById(R.id.cbk_staff)).isChecked();
        // The number is trimmed here, so a number made only of spaces counts as empty.
        if (vehicleNumber.isEmpty() || vehicleType == null) {
            Toast.makeText(requireContext(), "Enter vehicle number and select vehicle type.", Toast.LENGTH_LONG).show();
            return;
        }
        // Photo and booking-permission checks run before any network call; either failing leaves
        // quotePending false so the user can retry.
        if (!ensureRequiredPhoto() || !StaffPermissions.requireBooking(requireContext(), parkingType, free)) return;
        // quotePending and the disabled submit button stay in place until ready() runs in
        // whichever callback answers.
        quotePending = true;
        vehicleInDialog.findViewById(R.id.btn_submit).setEnabled(false);
        // A display refresh still in flight would overwrite the quote's text when it answers later.
        displayCollection.cancel();
        collection.load(vehicleNumber, vehicleType, parkingType, free, new EntryCollection.Result() {
            // Clears the pending flag and re-enables submit, then accepts the answer only if the
            // form still matches the request. For example, a quote asked for a 2 Wheeler is
            // dropped if the user has since picked 4 Wheeler, and they must submit again.
            private boolean ready() {
                quotePending = false;
                // When the fragment is detached or the panel was never set up, nothing is touched
                // and the answer is discarded.
                if (!isAdded() || vehicleInDialog == null) return false;
                vehicleInDialog.findViewById(R.id.btn_submit).setEnabled(true);
                return vehicleNumber.equals(mEditTextVehNumber.getText().toString().trim())
                        && vehicleType.equals(vehicleTypeAdapter.getSelectedVehicle())
                        && parkingType.equals(selectedBookingTypeName)
                        && free == ((CheckBox) vehicleInDialog.findViewById(R.id.cbk_staff)).isChecked();
            }

            @Override
            public void failed(String message) {
                // An error is shown only when the form still matches what was quoted; a stale
                // failure is dropped silently.
                if (ready()) Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void loaded(EntryCollection.Quote quote) {
                if (!ready()) return;
                // price is what the payment result is later checked against and what the slip
                // prints; advanceAmt is what vehicleInFun posts as the amount.
                vehType = vehicleType;
                price = quote.amount;
                advanceAmt = quote.amount;
                ((TextView) vehicleInDialog.findViewById(R.id.tv_cash)).setText(
                        quote.payable() ? "Collect at IN: ₹" + price : "No amount at IN · Server setting");
                // UPI path: it needs an amount due and a positive whole-rupee value from
                // PaymentValidation; otherwise the user is told to use cash and nothing is
                // started.
                if (upiAfterQuote) {
                    if (!quote.payable()) {
                        Toast.makeText(requireContext(), "No payment is due at IN.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (PaymentValidation.positiveWholeRupees(price) <= 0) {
                        Toast.makeText(requireContext(), "Use Cash for this configured amount.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Clears any earlier cash choice so the cash mark doesn't stay lit while the
                    // UPI payment screen is open.
                    cashSelected = false;
                    vehicleInDialog.findViewById(R.id.cash_selected).setVisibility(View.GONE);
                    // The payment screen gets the amount, the purpose, the vehicle number, the
                    // parking type and the vehicle type; its answer returns to onActivityResult
                    // under REQUEST_PAYMENT.
                    startActivityForResult(PaymentActivity.paymentIntent(requireContext(), price, "vehicle_in", vehicleNumber)
                            .putExtra("parking_type", parkingType)
                            .putExtra("vehicle_type", vehicleType), REQUEST_PAYMENT);
                } else if (!quote.payable() || cashSelected) {
                    // Nothing is due, or cash was already chosen, so the entry is posted right
                    // after the quote.
                    vehicleInFun();
                } else {
                    // Money is due but no payment method is chosen, so nothing is posted.
                    Toast.makeText(requireContext(), "Select Cash or UPI to collect the IN amount.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** Display only; the amount actually collected is quoted again on submit. */
    private void refreshCollectionDisplay() {
        // Skipped before the panel exists, after a UPI payment (when the paid state must stay on
        // screen) and while a submit quote is pending, so its text can't race the quote's.
        if (vehicleInDialog == null || upiSelected || quotePending) return;
        String vehicleType = vehicleTypeAdapter.getSelectedVehicle();
        if (vehicleType == null) return;
        // Unlike quoteEntry, this passes the number untrimmed; the result only changes display
        // text.
        displayCollection.load(mEditTextVehNumber.getText().toString(), vehicleType,
                selectedBookingTypeName,
                ((CheckBox) vehicleInDialog.findViewById(R.id.cbk_staff)).isChecked(),
                new EntryCollection.Result() {
                    @Override
                    public void loaded(EntryCollection.Quote quote) {
                        // These checks repeat on arrival because a payment may have completed, or
                        // the view gone, while the request was loading.
                        if (isAdded() && vehicleInDialog != null && !upiSelected) {
                            ((TextView) vehicleInDialog.findViewById(R.id.tv_cash)).setText(
                                    quote.payable() ? "IN base fare: ₹" + quote.amount
                                            : "No collection at IN · "
                                            + quote.at.toUpperCase(Locale.ROOT) + " setting");
                        }
                    }

                    @Override
                    public void failed(String message) {
                        if (isAdded() && vehicleInDialog != null && !upiSelected) {
                            ((TextView) vehicleInDialog.findViewById(R.id.tv_cash))
                                    .setText("Server collection checked before IN");
                        }
                    }
                });
    }

    private String getPrice(String type) {
        return PrefManager.getPrice(type);
    }

    private void manageStaffLayout(View layout) {
        // The staff-free row appears only when staff mode is on and the staff has the booking_free
        // permission.
        layout.setVisibility(PrefManager.isStaffEnabled() && StaffPermissions.allows("booking_free")
                ? View.VISIBLE : View.GONE);
    }

    private void loadBookingTypes() {
        bookingTypeNames.clear();
        bookingTypeNames.addAll(StaffPermissions.bookingTypes());
        // An earlier choice, for example one restored after recreation, is kept only if the
        // current permissions still list it; otherwise "Direct" is used.
        if (selectedBookingTypeName == null || !bookingTypeNames.contains(selectedBookingTypeName)) {
            selectedBookingTypeName = "Direct";
        }
        ArrayAdapter<String> bookingTypeAdapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, bookingTypeNames);
        bookingTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprBookingType.setAdapter(bookingTypeAdapter);
        sprBookingType.setSelection(bookingTypeNames.indexOf(selectedBookingTypeName));
        sprBookingType.setVisibility(View.VISIBLE);
        // Each change of booking type can change whether a photo is required and what is due at
        // IN, so both are refreshed.
        sprBookingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBookingTypeName = bookingTypeNames.get(position);
                updatePhotoPanel();
                refreshCollectionDisplay();
                // The grace notice is shown only for two specific delivery booking types, compared
                // ignoring case.
                vehicleInDialog.findViewById(R.id.delivery_grace).setVisibility(
                        "Zomato".equalsIgnoreCase(selectedBookingTypeName) || "Swiggy".equalsIgnoreCase(selectedBookingTypeName)
                                ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing selected falls back to "Direct", the same default used elsewhere.
                selectedBookingTypeName = "Direct";
            }
        });
    }

    private void showInDialog() {
        // Without the vehicle_in permission the panel is never wired and vehicleInDialog stays as
        // it was.
        if (!StaffPermissions.require(requireContext(), "vehicle_in")) return;
        // Payment state is cleared first because this runs both when the view is created and again
        // after each successful entry.
        cashSelected = false;
        upiSelected = false;
        tId = null;
        paymentId = null;
        zohoOrderId = null;
        vehicleInDialog = view.findViewById(R.id.inline_entry);
        sprBookingType = vehicleInDialog.findViewById(R.id.spr_booking_type);
        loadBookingTypes();
        manageStaffLayout(vehicleInDialog.findViewById(R.id.layout_staff));
        vehicleInDialog.findViewById(R.id.capture_vehicle_photo).setOnClickListener(v -> requestVehiclePhoto());
        updatePhotoPanel();
        String vehicleNumber = mEditTextVehNumber.getText().toString();
        TextView tvVehNumber = vehicleInDialog.findViewById(R.id.tvVehNumber);
        tvVehNumber.setText(vehicleNumber);
        AdManager.loadAdd(vehicleInDialog.findViewById(R.id.adView));
        // Submit goes through validate, which quotes and then posts or asks for a payment method.
        vehicleInDialog.findViewById(R.id.btn_submit).setOnClickListener(v -> validate());
        ImageView ivVehType = vehicleInDialog.findViewById(R.id.iv_veh_type);
        View cash_selected = vehicleInDialog.findViewById(R.id.cash_selected);
        View upi_selected = vehicleInDialog.findViewById(R.id.upi_selected);
        View ll_cash = vehicleInDialog.findViewById(R.id.ll_cash);
        View ll_upi = vehicleInDialog.findViewById(R.id.ll_upi);
        // The icon reflects the vehicle type selected when the panel is set up.
        ivVehType.setImageResource(VehicleTypeAdapter.getVehicleIcon(vehicleTypeAdapter.getSelectedVehicle()));
        CheckBox cbk_staff = vehicleInDialog.findViewById(R.id.cbk_staff);
        TextView tvPrice = vehicleInDialog.findViewById(R.id.tv_price);
        TextView tvCash = vehicleInDialog.findViewById(R.id.tv_cash);
        View payment_type = vehicleInDialog.findViewById(R.id.payment_type_layout);
        View loading_layout = vehicleInDialog.findViewById(R.id.layout_loading);

        // Shows the current price: "0" on a fresh fragment, or the quote price restored after
        // recreation.
        tvPrice.setText(price);
        tvCash.setText("Cash advance: ₹0");
        // Toggling staff-free changes what is due, so the display quote is refreshed.
        cbk_staff.setOnCheckedChangeListener((cb, v) -> refreshCollectionDisplay());

        // Cash taps are ignored after a UPI payment. Once chosen, cash stays chosen until a UPI
        // quote, a payment result or a reset clears it.
        ll_cash.setOnClickListener(v -> {
            if (upiSelected) return;
            cashSelected = true;
            cash_selected.setVisibility(View.VISIBLE);
            refreshCollectionDisplay();
        });
        // A UPI tap always starts a fresh quote, so the amount sent to the payment screen is the
        // server's current figure.
        ll_upi.setOnClickListener(v -> quoteEntry(true));
        // performClick runs the cash listener above, so the preference selects cash exactly as a
        // user tap would.
        if (PrefManager.isCashDefault()) ll_cash.performClick();
        loading_layout.setVisibility(View.GONE);
        // Fills the amount line at once for the current selection.
        refreshCollectionDisplay();
    }

    private void handleAddEntry() {
        // The result returns under REQUEST_ADD_ENTRY.
        Intent intent = new Intent(getContext(), AddEntryTypeActivity.class);
        startActivityForResult(intent, REQUEST_ADD_ENTRY);
    }

    private void setupVehicleType(View view) {
        RecyclerView rv = view.findViewById(R.id.rv_vehicle_type);
        // Every vehicle type selection refreshes the display quote.
        vehicleTypeAdapter = new VehicleTypeAdapter(rv, 2);
        vehicleTypeAdapter.setSelectionListener(this::refreshCollectionDisplay);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is read again from the system rather than from grantResults, and the
        // camera opens only if it is now granted.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                setupImageCapture();
            } else {
                Toast.makeText(requireContext(), R.string.vehicle_camera_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void requestVehiclePhoto() {
        // A number is required first because the photo is bound to the number typed when the
        // camera opens.
        if (mEditTextVehNumber.getText().toString().trim().isEmpty()) {
            Toast.makeText(requireContext(), R.string.veh_number, Toast.LENGTH_LONG).show();
            return;
        }
        if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            setupImageCapture();
            return;
        }
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA_PERMISSION);
    }

    /** A photo counts only if it was taken for the current vehicle number and still decodes. */
    private boolean hasValidVehiclePhoto() {
        // Both the policy's match against the current number and an actual decodable file are
        // needed, so a deleted or truncated file doesn't count.
        return VehicleInPhotoPolicy.hasCapture(currentPhotoPath, capturedPhotoVehicle,
                mEditTextVehNumber.getText().toString()) && isReadableImage(currentPhotoPath);
    }

    private boolean ensureRequiredPhoto() {
        // Required when the fragment was opened with withPhoto or when the booking type demands
        // one. This runs in quoteEntry and again in vehicleInFun, so the UPI path is checked as
        // well.
        if ((withPhoto || VehicleInPhotoPolicy.requiresPhoto(selectedBookingTypeName))
                && !hasValidVehiclePhoto()) {
            updatePhotoPanel();
            Toast.makeText(requireContext(), R.string.delivery_photo_required, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private static boolean isReadableImage(String path) {
        // A null path, a missing file or an empty file fails before any decoding is tried.
        if (path == null || !new File(path).isFile() || new File(path).length() == 0) return false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header and builds no bitmap; the reported width
        // and height stay non-positive when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private void updatePhotoPanel() {
        // Called from text watchers and restore hooks that can run before the panel exists, so it
        // returns quietly when there is nothing to draw.
        if (vehicleInDialog == null) return;
        View panel = vehicleInDialog.findViewById(R.id.vehicle_photo_panel);
        if (panel == null) return;
        // The panel is always shown; only its wording changes. Required plus missing asks for the
        // photo, optional plus missing suggests one, and a ready photo changes the button to
        // retake.
        boolean required = withPhoto || VehicleInPhotoPolicy.requiresPhoto(selectedBookingTypeName);
        boolean ready = hasValidVehiclePhoto();
        panel.setVisibility(View.VISIBLE);
        ((TextView) vehicleInDialog.findViewById(R.id.vehicle_photo_title)).setText(
                required ? "Vehicle photo · Required *" : "Vehicle photo · Optional");
        TextView status = vehicleInDialog.findViewById(R.id.vehicle_photo_status);
        status.setText(ready ? getString(R.string.vehicle_photo_ready)
                : required ? getString(R.string.delivery_photo_required)
                : "Capture a photo to identify this vehicle at OUT.");
        ((Button) vehicleInDialog.findViewById(R.id.capture_vehicle_photo))
                .setText(ready ? R.string.retake_vehicle_photo : R.string.capture_vehicle_photo);

        ImageView preview = vehicleInDialog.findViewById(R.id.vehicle_photo_preview);
        preview.setVisibility(ready ? View.VISIBLE : View.GONE);
        if (ready) {
            try {
                // The preview is decoded with VehiclePhoto.decode at 1024; if that fails, the
                // preview hides and the status reports the failure while the file is kept.
                preview.setImageBitmap(VehiclePhoto.decode(new File(currentPhotoPath), 1024));
            } catch (IOException exception) {
                preview.setVisibility(View.GONE);
                status.setText(R.string.vehicle_photo_failed);
            }
        } else {
            preview.setImageDrawable(null);
        }
    }

    private void clearVehiclePhoto() {
        // Both the accepted and the pending file are deleted, so a retake or a finished entry
        // leaves no stray files in the cache directory.
        if (currentPhotoPath != null) new File(currentPhotoPath).delete(); // cache only, no gallery entry
        if (pendingPhotoPath != null) new File(pendingPhotoPath).delete();
        currentPhotoPath = capturedPhotoVehicle = null;
        pendingPhotoPath = pendingPhotoVehicle = null;
        // Called from asynchronous callbacks, so the panel is redrawn only while the fragment is
        // attached.
        if (isAdded()) updatePhotoPanel();
    }

    private void setupImageCapture() {
        try {
            // Any earlier photo is discarded first, so a new capture never leaves an older,
            // accepted one behind.
            clearVehiclePhoto();
            // Records the number as typed now; the compression callback binds the photo to this
            // value, not to whatever is typed later.
            pendingPhotoVehicle = mEditTextVehNumber.getText().toString();
            File imageFile = createImageFile();
            pendingPhotoPath = imageFile.getAbsolutePath();
            // The authority is the package name plus ".vehiclephotos" and must match a declared
            // provider; getUriForFile throws for an unknown one, which the catch below handles.
            Uri imageUri = MyFileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".vehiclephotos", imageFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // ClipData together with the read and write grant flags lets the camera app write into
            // this private cache file through the content URI.
            cameraIntent.setClipData(ClipData.newRawUri("Vehicle photo", imageUri));
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            clearVehiclePhoto();
            Toast.makeText(requireContext(), R.string.vehicle_camera_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    private File createImageFile() throws IOException {
        // The name is "JPEG_" plus a date-time stamp and "_"; createTempFile appends unique
        // characters, so two captures in the same second don't collide.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date()) + "_";
        File storageDir = new File(requireActivity().getCacheDir(), "vehicle-in");
        // Fails with an IOException when the cache subfolder can neither be found nor created;
        // setupImageCapture turns that into a toast.
        if (!storageDir.isDirectory() && !storageDir.mkdirs()) {
            throw new IOException("Camera storage unavailable");
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private void resetInlineAfterSuccess() {
        // Unlocks the inputs that a successful UPI payment locked, and clears every trace of that
        // payment before the panel is set up again.
        mEditTextVehNumber.setEnabled(true);
        vehicleTypeAdapter.setSelectionEnabled(true);
        sprBookingType.setEnabled(true);
        cashSelected = false;
        upiSelected = false;
        advanceAmt = "0";
        tId = null;
        paymentId = null;
        zohoOrderId = null;
        if (vehicleInDialog != null) {
            vehicleInDialog.findViewById(R.id.cbk_staff).setEnabled(true);
            vehicleInDialog.findViewById(R.id.upi_selected).setVisibility(View.GONE);
            vehicleInDialog.findViewById(R.id.cash_selected).setVisibility(View.GONE);
        }
        selectedBookingTypeName = "Direct";
        sprBookingType.setSelection(0);
        // Rebuilds the panel for the next vehicle, including the cash default and a fresh display
        // quote.
        showInDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("TAG", "onActivityResult");
        if (requestCode == REQUEST_PAYMENT) {
            // A result arriving when the panel was never set up is ignored.
            if (vehicleInDialog == null) return;
            // Success is judged by PaymentActivity against price, the quote saved across
            // recreation, so a result for a different amount is treated as failed.
            if (PaymentActivity.hasSuccessfulResult(resultCode, data, price)) {
                advanceAmt = price;
                cashSelected = false;
                upiSelected = true;
                tId = data.getStringExtra("t_id");
                paymentId = data.getStringExtra("payment_id");
                zohoOrderId = data.getStringExtra("zoho_order_id");
                // After payment, the staff flag, number, vehicle type and booking type are locked
                // so the posted entry matches what was paid for; resetInlineAfterSuccess unlocks
                // them.
                vehicleInDialog.findViewById(R.id.cbk_staff).setEnabled(false);
                mEditTextVehNumber.setEnabled(false);
                vehicleTypeAdapter.setSelectionEnabled(false);
                sprBookingType.setEnabled(false);
                vehicleInDialog.findViewById(R.id.upi_selected).setVisibility(View.VISIBLE);
                vehicleInFun();
            } else {
                // Any other outcome, including cancel, clears the payment state; nothing is posted
                // and the user may choose again.
                advanceAmt = "0";
                cashSelected = false;
                upiSelected = false;
                tId = null;
                paymentId = null;
                zohoOrderId = null;
                vehicleInDialog.findViewById(R.id.upi_selected).setVisibility(View.GONE);
            }
            return;
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // A cancelled capture, or a file the camera left empty or unreadable, discards the
            // pending photo.
            if (resultCode != Activity.RESULT_OK || !isReadableImage(pendingPhotoPath)) {
                clearVehiclePhoto();
                Toast.makeText(requireContext(), R.string.vehicle_photo_failed, Toast.LENGTH_LONG).show();
                return;
            }
            // Copied into locals because the compression callback runs later and clearVehiclePhoto
            // may reset the fields meanwhile.
            String sourcePath = pendingPhotoPath;
            String sourceVehicle = pendingPhotoVehicle;
            ProgressDialog progress = new ProgressDialog(requireContext());
            progress.setCancelable(false);
            progress.setMessage("Please wait.");
            progress.show();
            new PhotoCompressor().compress(sourcePath, destination -> {
                progress.dismiss();
                // If the view is gone by the time compression finishes, the result is dropped.
                if (!isAdded() || binding == null) return;
                // The pending state is cleared first; the compressed copy becomes the accepted
                // photo only if it decodes, bound to the number from when the camera opened.
                pendingPhotoPath = pendingPhotoVehicle = null;
                if (isReadableImage(destination)) {
                    currentPhotoPath = destination;
                    capturedPhotoVehicle = sourceVehicle;
                } else {
                    clearVehiclePhoto();
                    Toast.makeText(requireContext(), R.string.vehicle_photo_failed, Toast.LENGTH_LONG).show();
                }
                updatePhotoPanel();
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate and onViewCreated; saving the pending path lets a
        // camera result after recreation still be matched.
        outState.putString("photo.current", currentPhotoPath);
        outState.putString("photo.vehicle", capturedPhotoVehicle);
        outState.putString("photo.pending", pendingPhotoPath);
        outState.putString("photo.pendingVehicle", pendingPhotoVehicle);
        outState.putString("photo.category", selectedBookingTypeName);
        outState.putString("quote.price", price);
        outState.putString("quote.type", vehType);
        if (mEditTextVehNumber != null) outState.putString("photo.formVehicle", mEditTextVehNumber.getText().toString());
        if (vehicleTypeAdapter != null) outState.putString("photo.type", vehicleTypeAdapter.getSelectedVehicle());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the views restore their own state, so the panel reflects the restored number
        // and photo.
        updatePhotoPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().getProfile(activity);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initParam connects a new location client for each view; this view's client goes with it.
        mGoogleApiClient.disconnect();
    }


    private void vehicleInFun() {
        // Guards run in order: post in flight, vehicle_in permission, booking permission for the
        // staff flag, required photo, connectivity, blocked number, vehicle type. The first one
        // that fails ends the attempt.
        if (inProgress) return;
        if (!StaffPermissions.require(requireContext(), "vehicle_in")) return;
        if (!StaffPermissions.requireBooking(requireContext(), selectedBookingTypeName,
                ((CheckBox) vehicleInDialog.findViewById(R.id.cbk_staff)).isChecked())) {
            return;
        }
        if (!ensureRequiredPhoto()) return;
        if (!ConnectivityChangeReceiver.isConnected(requireContext())) {
            ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, getString(R.string.no_internet));
            return;
        }
        // The progress dialog is created here but shown only once the request is built.
        pDialog = new ProgressDialog(getActivity());
        //get ui values
        vehNumber = mEditTextVehNumber.getText().toString();
        mobileNumber = mEditTextMobileNumber.getText().toString();
        // The blocked check uses the raw field text; a match stops the entry before any request is
        // built.
        if (ApiUrls.isBlocked(vehNumber)) {
            ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, "Can't park blocked vehicle");
            return;
        }
        // vehType comes only from a loaded quote, so posting without one shows the choose-type
        // message instead.
        if (vehType == null || vehType.equalsIgnoreCase("")) {
            ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, getString(R.string.choose_veh_type));
        } else {
            //create json object to consume api
            Map<String, String> postParam = new LinkedHashMap<>();
            // All fields are strings or IDs inside one JSON object, which is later sent as the
            // single "request" form value.
            JSONObject json = new JSONObject();
            try {
                json.put("vendor_id", PrefManager.getUser().getVendor_details().getId());
                json.put("staff_id", PrefManager.getUser().getStaff_id());
                json.put("vehicle_number", vehNumber);
                json.put("mobile_number", mobileNumber);
                json.put("vehicle_type", vehType);
                // Coordinates are sent as text; with no location fix they read "0.0".
                json.put("in_latitude", "" + mLat);
                json.put("in_longitude", "" + mLong);
                String formattedTime = ApiUrls.getCurrentTimeMils();
                Log.e("VehicleInTime", "Picked vehicle_in_time (formatted): " + formattedTime);
                json.put("vehicle_in_time", formattedTime);
                json.put("qr_type", "");
                json.put("vehicle_type_code", "1");

                if (selectedBookingTypeName != null) {
                    json.put("parking_type", selectedBookingTypeName);
                }
                // Marks entries whose booking type requires a vehicle photo.
                if (VehicleInPhotoPolicy.requiresPhoto(selectedBookingTypeName)) {
                    // Sent only for booking types whose policy requires a photo.
                    json.put("vehicle_photo_policy", "capture-v1");
                }

                // UPI entries also carry the payment IDs from the result; cash entries send
                // payment_type only.
                json.put("payment_type", upiSelected ? "upi" : "cash");
                if (upiSelected) {
                    json.put("transaction_id", tId);
                    json.put("in_payment_id", paymentId);
                    json.put("zoho_order_id", zohoOrderId);
                }

                // Staff-free posts amount "0". Otherwise the amount is advanceAmt: for a quote of
                // "30", a cash or UPI entry posts "30" and the slip shows a base fare of 30.
                if (((CheckBox) vehicleInDialog.findViewById(R.id.cbk_staff)).isChecked()) {
                    json.put("staff_type", "yes");
                    json.put("amount", "0");
                    baseFareValue = "0";
                } else {
                    json.put("staff_type", "no");
                    baseFareValue = advanceAmt;
                    json.put("amount", baseFareValue);
                }


            } catch (Exception e) {
                // A JSON error here is only logged, and the request still goes out with whatever
                // fields were already put.
                e.printStackTrace();
            }
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
            // The server receives the whole JSON as one string under the form key "request".
            postParam.put("request", json.toString());
            vehicleIn(postParam);
        }
    }

    private void setData() {
        // Prefills from the record the activity carries; codes not listed in the switch leave the
        // radio group unchanged.
        if (activity.data != null) {
            mEditTextVehNumber.setText(activity.data.getVehicle_number());
            String vehicleType = activity.data.getVehicle_type();
            switch (vehicleType) {
                case "TRACTOR":
                    mRadioGroup.check(R.id.radioTractor);
                    break;
                case "2W":
                    mRadioGroup.check(R.id.radiotwo);
                    break;
                case "3W":
                    mRadioGroup.check(R.id.radiothree);
                    break;
                case "4W":
                    mRadioGroup.check(R.id.radiofour);
                    break;
                case "BUS":
                    mRadioGroup.check(R.id.radioBus);
                    break;
                case "TRUCK":
                    mRadioGroup.check(R.id.radioTruck);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void getLatLong(Location location) {
        // A null location is ignored, so the last known coordinates stay in use.
        if (location != null) {
            mLat = location.getLatitude();
            mLong = location.getLongitude();
        }
    }

    public void scanow() {
        Log.e("msg", "scan");
        // The scanner is started from the activity, so its result goes to the activity's
        // onActivityResult, not to this fragment.
        IntentIntegrator integrator = new IntentIntegrator(getActivity());
        integrator.setCaptureActivity(Portrait.class);
        integrator.setOrientationLocked(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("Scan Your Barcode");
        integrator.initiateScan();

    }

    @Override
    public void onVehicleINServiceSuccess(BaseResponse response) {
        Log.d("vehicleInResponse", "" + response);
        Log.d("System out", "onVehicleINServiceSuccess" + new Gson().toJson(response));
        // Dismisses the dialog shown in vehicleInFun before reporting success.
        pDialog.dismiss();
        ShowMessage.showSnackMessage(Color.GREEN, mCoordinatorLayoutMaintop, "Vehicle Booked Successfully..");

        Log.e("TAG", "note " + response.getResponse().getNote());
        // Printed before the fields are cleared because printLogic reads vehNumber, vehType and
        // price; no booking ID is available on this path.
        printLogic("", response.getResponse().getSerial_number(), response.getResponse().getNote(), response.getResponse().getParking_type());
        // An empty vehType makes vehicleInFun refuse a new post until another quote sets it.
        vehType = "";
        mEditTextMobileNumber.setText("");
        mEditTextVehNumber.setText("");
        mEditTextAdvanceAmt.setText("");
        if (vehicleInDialog != null)
            vehicleInDialog.setEnabled(true);
    }

    @Override
    public void onVehicleINServiceFailure(BaseResponse response) {

        // Both the fragment's dialog and the service's own loading dialog are closed before the
        // server message is shown.
        pDialog.dismiss();
        mVehicleINService.dismissLoadingDialog();
        ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, response.getResponse().getMessage());
    }

    @Override
    public void onVehicleINServiceException(String error) {
        // Any exception from the service dismisses both dialogs and reports a generic error.
        ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, "Something went wrong from server.");
        pDialog.dismiss();
        mVehicleINService.dismissLoadingDialog();
        ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, "Failed EX");
    }

    public void initParam() {
        // Each call builds a new location client with this fragment as listener and connects it;
        // onDestroyView disconnects it.
        mLocationActivity = new LocationActivity(getContext(), this);
        mGoogleApiClient = mLocationActivity.getGoogleApiClient();
        mGoogleApiClient.connect();
        mVehicleINService = new NewVehicleINService(this);
    }


    private static boolean checkIfKeyExists(String responseObj, String key) {
        // Throws if the text isn't a JSON object; otherwise reports whether the top level holds
        // the key.
        return new JsonParser().parse(responseObj).getAsJsonObject().has(key);
    }


    private void fareInfo(String type) {
        try {
            Map<String, String> postParam = new LinkedHashMap<>();
            JSONObject json = new JSONObject();
            // Requests fare details for one vehicle type; a successful answer replaces faresInfo,
            // which the slip printer receives.
            json.put("vendor_id", PrefManager.getUser().getVendor_details().getId());
            json.put("vehicle_type", type);
            postParam.put("request", json.toString());
            progressDialog.show();
            RestAdapter.getAdapter().fareInfo(postParam).enqueue(new Callback<FareInfoModel>() {
                @Override
                public void onResponse(Call<FareInfoModel> call, Response<FareInfoModel> response) {
                    try {
                        if (response.isSuccessful()) {
                            progressDialog.dismiss();
                            faresInfo = response.body().getResponse().getFares_info();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<FareInfoModel> call, Throwable t) {
                    progressDialog.dismiss();
                    // On a network failure the dialog closes and the raw error message is shown.
                    Toast.makeText(getContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void vehicleIn(Map<String, String> postParam) {
        // Second guard against double posting: inProgress is set before the request and cleared in
        // both callbacks.
        if (inProgress) return;
        inProgress = true;

        RestServiceKt adapterKt = RestAdapter.getAdapterKt();
        Call<ResponseBody> call;

        // Check if we have a valid captured photo to upload
        boolean hasValidPhoto = hasValidVehiclePhoto();

        // Photo validity is checked again at send time, so a photo taken for a number that has
        // since changed isn't uploaded.
        if (hasValidPhoto) {
            /* ---- Photo path → multipart ---- */
            File file = new File(currentPhotoPath);
            String mimeType = "image/jpeg";

            // Build multipart request manually
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            // The image goes in part "vehicle_image" under its cache file name as image/jpeg, and
            // postParam travels alongside it.
            multipartBodyBuilder.addFormDataPart(
                    "vehicle_image",
                    file.getName(),
                    RequestBody.create(MediaType.parse(mimeType), file)
            );

            RequestBody multipartBody = multipartBodyBuilder.build();

            // Call the API endpoint with photo
            call = adapterKt.vehicleInNewPhoto(postParam, multipartBody);

        } else {
            /* ---- No photo → JSON-only request ---- */
            call = adapterKt.vehicleInNew1(postParam);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Cleared first so that even a parse error below leaves the form ready for
                    // another submit.
                    inProgress = false;
                    if (response.isSuccessful()) {
                        // An empty body becomes "{}", which has no "response" object; the outer
                        // catch then shows the exception text.
                        String responseData = response.body() != null ? response.body().string() : "{}";
                        JSONObject jResponse = new JSONObject(responseData).getJSONObject("response");
                        int errorCode = jResponse.getInt("error_code");
                        String message = jResponse.getString("message");
                        // Success is error_code 200 inside the body; any other code shows the
                        // server's message and re-enables the panel.
                        if (errorCode == 200) {
                            // Clears the stored pending payment for this order ID once the server
                            // has accepted the entry; cash entries pass a null ID.
                            PaymentActivity.clearPendingPayment(mContext, zohoOrderId);
                            String bookingId = jResponse.getString("booking_id");
                            String serialNumber = jResponse.getString("serial_number");
                            String note = jResponse.has("note") ? jResponse.getString("note") : null;
                            String parking_type = jResponse.has("parking_type") ? jResponse.getString("parking_type") : null;

                            ShowMessage.showSnackMessage(Color.GREEN, mCoordinatorLayoutMaintop, "Vehicle Booked Successfully.");
                            Log.e("TAG", "note " + note);
                            // The slip prints before the attached check, so it still prints when
                            // the user has left the screen.
                            printLogic(bookingId, serialNumber, note, parking_type);
                            // A screen left meanwhile has no form to reset.
                            if (!isAdded()) return;

                            mEditTextMobileNumber.setText("");
                            mEditTextVehNumber.setText("");
                            // The reset and photo cleanup run after the fields are emptied, and
                            // the placeholder image replaces the photo in ivImage.
                            resetInlineAfterSuccess();
                            clearVehiclePhoto();
                            Glide.with(requireContext())
                                    .load(R.mipmap.ic_launcher)
                                    .into(binding.ivImage);

                            if (vehicleInDialog != null) vehicleInDialog.setEnabled(true);

                        } else {
                            ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, message);
                            if (vehicleInDialog != null) vehicleInDialog.setEnabled(true);
                        }
                    } else {
                        // Handle HTTP error responses
                        try {
                            // An HTTP error uses the body's message when present; for example a
                            // 500 with no message shows "HTTP Error: 500", and an unparseable body
                            // does the same from the catch.
                            String errorBody = response.errorBody() != null ? response.errorBody().string() : "{}";
                            JSONObject errorJson = new JSONObject(errorBody);
                            JSONObject errorResponse = errorJson.getJSONObject("response");
                            String errorMessage = errorResponse.has("message") ?
                                    errorResponse.getString("message") :
                                    "HTTP Error: " + response.code();

                            ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop, errorMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop,
                                    "HTTP Error: " + response.code());
                        } finally {
                            if (vehicleInDialog != null) vehicleInDialog.setEnabled(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Exception in API response: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // Closes the dialog on every path through the response handler, including
                    // exceptions.
                    if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure clears the flag and the dialog, then shows the error text so
                // the user can retry.
                inProgress = false;
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
                ShowMessage.showSnackMessage(Color.RED, mCoordinatorLayoutMaintop,
                        "Request Failed: " + t.getMessage());
                if (vehicleInDialog != null) vehicleInDialog.setEnabled(true);
            }
        });
    }


    private void printLogic(String bookingId, String serialNumber, String note, String parking_type) {

        // The slip uses the fields as they stand at print time; the parking type falls back to the
        // selected booking type when the server returned null or blank.
        PrinterPrintUtil.inPrintVehicleOutSlipAdv(
                activity,
                null,
                null,
                baseFareValue,
                price,
                mobileNumber,
                vehNumber,
                vehType,
                faresInfo,
                bookingId,
                serialNumber,
                note,
                "",
                ((parking_type==null || parking_type.trim().isEmpty()) ? this.selectedBookingTypeName : parking_type),
                null,
                null
        );
    }


}
