/*
 * Runs the staff home screen of a parking app. It builds a navigation drawer and a dashboard,
 * shows or hides each entry by the staff member's permissions, and sends taps to the parking,
 * payment, pass and settings screens. onCreate builds the drawer rows first, which fills
 * menuPermissions, then wires the toolbar, dashboard shortcuts and bottom bar;
 * applyStaffPermissions then sets visibility from that map and from fixed view ids. Each onResume
 * reapplies permissions, refreshes the stored profile through ProfileService and reloads the
 * dashboard; a login status of "0" or a 401 failure ends the session through logoutAction. The
 * screen also asks for Bluetooth access, handles barcode scan results, confirms logout through
 * LogoutService and opens a Razorpay checkout whose success updates the plan.
 */
package com.developer.digital_parking.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.developer.digital_parking.HelpSupport;
import com.developer.digital_parking.QRVehcileInActivity;
import com.developer.digital_parking.R;
import com.developer.digital_parking.ScannerActivity;
import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.BaseResponse;
import com.developer.digital_parking.model.InvoiceData;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.model.Subscription;
import com.developer.digital_parking.model.VehicleHistryModel;
import com.developer.digital_parking.model.VehicleInRequestModel;
import com.developer.digital_parking.model.VehicleOutRequestFinalModel;
import com.developer.digital_parking.model.VehicleOutRequestModel;
import com.developer.digital_parking.transaction.apis.LogoutService;
import com.developer.digital_parking.transaction.apis.ProfileService;
import com.developer.digital_parking.transaction.apis.VehicleHistryService;
import com.developer.digital_parking.ui.DrawerHelper;
import com.developer.digital_parking.ui.MenuIconStyle;
import com.developer.digital_parking.ui.ParkingDashboardController;
import com.developer.digital_parking.ui.ParkingMenu;
import com.developer.digital_parking.ui.printer.PrinterSettingsActivity;
import com.developer.digital_parking.util.ConnectivityChangeReceiver;
import com.developer.digital_parking.util.DefaultVehicleHelper;
import com.developer.digital_parking.util.MyApplication;
import com.developer.digital_parking.util.NetworkConnection;
import com.developer.digital_parking.util.PrefManager;
import com.developer.digital_parking.util.SpHelper;
import com.developer.digital_parking.util.StaffPermissions;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity
        implements LogoutService.LogoutServiceList, View.OnClickListener, PaymentResultListener {
    private static final String TAG = WelcomeActivity.class.getName();
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system Bluetooth-enable prompt, started from handleBluetooth and
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Public, and used by the drawer row listeners, the bottom bar and onClick to open or close
     * the start drawer; assigned in initParam.
     */
    public DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    Toolbar toolbar;
    View mCardViewVehicleIn;
    View mCardViewVehicleOut;
    View mCardViewVehicleHistry;
    View mCardViewContact;
    View mCardViewPlaceDetails;
    View mCardViewFareInfo;
    TextView mTextViewProfileName;
    TextView mTextViewProfileEmail;
    TextView nav_camera;
    TextView nav_gallery;
    TextView nav_logout;
    TextView nav_payment_hist;
    TextView nav_manage, navPrinterSetting;
    TextView nav_share, nav_monthly_pass;
    Map<String, String> map;
    /**
     * Raw body of the total-vehicle-in GET, overwritten on each response and parsed into json and
     * val.
     */
    String myResponse = "";
    /**
     * Vendor id read from Config in onCreate and appended to uri as the vid query parameter.
     */
    String vid = "";
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private String uri = "";
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private VehicleHistryService mVehicleHistryService;
    private Map<String, String> mapVehicleNumber;
    private LogoutService logoutService;
    /**
     * Holds the logout confirmation so logoutAction can dismiss it. It stays null when logout is
     * forced by the profile check, which is why logoutAction null-checks it.
     */
    private DialogInterface dialogLogOut;


    ProgressDialog loading = null;

    /**
     * Assigned inside addOption when the Wallet and Invoice rows are inflated, so they are null
     * until setupdrawer has added those rows.
     */
    public TextView tvAmount, tvInvoiceAmount;
    public TextView tv_plan_price, tv_plan_name;
    /**
     * upgradePlan is found in setupdrawer, while viewInvoice and payInvoice come from the Invoice
     * row in addOption. They are public fields, so other classes can reach them.
     */
    public View payInvoice, upgradePlan, viewInvoice;

    JSONObject json = null;
    /**
     * Created in onCreate, loaded on every onResume and cancelled in onStop. The null checks cover
     * lifecycle calls made before onCreate has assigned it.
     */
    private ParkingDashboardController dashboard;

    /**
     * The container addOption appends to. setupdrawer reassigns it to each group returned by
     * ParkingMenu.addGroup, so the order of addGroup and addOption calls decides which group a row
     * lands in.
     */
    private LinearLayout menuParent;
    private ShareActionProvider mShareActionProvider;
    /**
     * Last totCount parsed from the count response. If a later response fails to parse, the dialog
     * shows this earlier value, or the empty string on the first call.
     */
    String val = "";

    /**
     * Maps each permission-gated drawer row to its permission key. Keys are views, so two rows can
     * share a key such as "monthly_pass". The special key "scan" means vehicle_in or vehicle_out,
     * and LinkedHashMap keeps rows in the order they were added.
     */
    private final Map<View, String> menuPermissions = new LinkedHashMap<>();
    /**
     * Makes sure the default vehicle check runs only once for this screen.
     */
    private boolean defaultVehicleChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupdrawer fills menuPermissions and initParam assigns drawer before
        // applyStaffPermissions runs at the end. The setupdrawer listeners only touch drawer when
        // tapped, so it can still be null while they are built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupdrawer();

        initParam();

        // Registers the connectivity receiver for CONNECTIVITY_ACTION; onDestroy unregisters the
        // same instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        logoutService = new LogoutService(this);
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        registerReceiver(connectivityChangeReceiver, filter);
        // Sends one explicit broadcast to the connectivity receiver class right away, so it runs
        // once at startup without waiting for a network change.
        broadcastIntent();

        vid = Config.getVendorID(WelcomeActivity.this);
        // Endpoint used only by sendAndRequestResponse. If Config has no vendor id, vid is sent as
        // whatever string it returned.
        uri = "https://api.example/app/staff/GetToatalVehicleIn?vid=" + vid;

        // May show a permission or Bluetooth-enable prompt on top of this screen as soon as it is
        // created.
        handleBluetooth();

        dashboard = new ParkingDashboardController(findViewById(R.id.dashboard_summary));
        ((TextView) findViewById(R.id.dashboard_parking)).setText(
                Config.getParkingName(this));
        // StaffPermissions.require returns whether the key is allowed, and the screen is launched
        // only when it is true.
        findViewById(R.id.cardViewMonthlyPass).setOnClickListener(v -> {
            if (StaffPermissions.require(this, "monthly_pass")) {
                startActivity(new Intent(this, MonthlyPassActivity.class));
            }
        });
        findViewById(R.id.cardViewPrinter).setOnClickListener(
                v -> startActivity(new Intent(this, PrinterSettingsActivity.class)));
        findViewById(R.id.bottom_home).setOnClickListener(v -> ((ScrollView)
                findViewById(R.id.dashboard_scroll)).smoothScrollTo(0, 0));
        findViewById(R.id.bottom_parking).setOnClickListener(v -> {
            // Opens the in/out screen if either direction is allowed. When neither is, it calls
            // require for vehicle_in only, so the denial handling of require runs for that key.
            if (StaffPermissions.allows("vehicle_in")
                    || StaffPermissions.allows("vehicle_out")) {
                startActivity(new Intent(this, VehicleInOutActivity.class));
            } else {
                StaffPermissions.require(this, "vehicle_in");
            }
        });
        findViewById(R.id.bottom_history).setOnClickListener(v -> {
            if (StaffPermissions.require(this, "vehicle_history")) {
                startActivity(new Intent(this, VehicleHistryActivity.class));
            }
        });
        findViewById(R.id.bottom_more).setOnClickListener(
                v -> drawer.openDrawer(GravityCompat.START));
        // Same in/out screen as the IN entry, but with the boolean extra open_out set to true.
        findViewById(R.id.dashboard_vehicle_out).setOnClickListener(v -> {
            if (StaffPermissions.require(this, "vehicle_out")) {
                startActivity(new Intent(this, VehicleInOutActivity.class)
                        .putExtra("open_out", true));
            }
        });
        // Each collection tile passes its own label as the payment filter; openCollections does
        // the payment_summary check.
        findViewById(R.id.dashboard_cash).setOnClickListener(
                v -> openCollections("Cash"));
        findViewById(R.id.dashboard_upi).setOnClickListener(
                v -> openCollections("UPI"));
        findViewById(R.id.dashboard_fastag).setOnClickListener(
                v -> openCollections("FASTag"));
        // Runs here and again in onResume, because the profile refresh can change permissions
        // after creation.
        applyStaffPermissions();
        // A second drawer listener, separate from the ActionBarDrawerToggle added in initParam.
        // Only onDrawerOpened does work, asking DrawerHelper to refresh drawer data each time the
        // drawer opens.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                DrawerHelper.Companion.getDrawerData(WelcomeActivity.this);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * Fills the drawer header (version, avatar, plan card) and builds the menu rows in three
     * groups. Permission-gated rows are recorded in menuPermissions for applyStaffPermissions.
     */
    private void setupdrawer() {
        ((TextView) findViewById(R.id.tv_version)).setText(
                getString(R.string.menu_app_version, "1.0.61"));

        upgradePlan = findViewById(R.id.btn_upgrade);
        ImageView imageView = findViewById(R.id.imageView);

        // Guards a missing user, a null image and an empty image string. Any of these falls back
        // to loading the placeholder drawable, and a failed remote load also shows the
        // placeholder.
        if (PrefManager.getUser() != null && PrefManager.getUser().getProfile_image() != null
                && !PrefManager.getUser().getProfile_image().equalsIgnoreCase("")) {
            Glide.with(this)
                    .load(PrefManager.getUser().getProfile_image())
                    .placeholder(R.drawable.profile_avatar_placeholder)
                    .error(R.drawable.profile_avatar_placeholder)
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(R.drawable.profile_avatar_placeholder)
                    .placeholder(R.drawable.profile_avatar_placeholder)
                    .error(R.drawable.profile_avatar_placeholder)
                    .into(imageView);
        }


        tv_plan_price = findViewById(R.id.tv_plan_price);
        tv_plan_name = findViewById(R.id.tv_plan_name);
        TextView tv_plan_renew = findViewById(R.id.tv_plan_renew);

        // A null plan from SpHelper shows a price of rupee sign plus "0" and the name "n/a". The
        // renew label is always the fixed "per month".
        Subscription subscription = SpHelper.getPlanDetails(this);
        tv_plan_renew.setText("per month");
        if (subscription != null) {
            tv_plan_price.setText(subscription.getSubscription_amount());
            tv_plan_name.setText(subscription.getPlan_name());
        } else {
            tv_plan_price.setText(getString(R.string.rupee) + "0");
            tv_plan_name.setText("n/a");
        }

        // Starts at the top-level options container, so the Dashboard row is added above every
        // group.
        menuParent = findViewById(R.id.layout_options);

        // Dashboard only closes the drawer, since this activity is the dashboard.
        addOption(R.drawable.vp_ic_home, "Dashboard",
                v -> drawer.closeDrawer(GravityCompat.START), null);

        ParkingMenu menu = new ParkingMenu(menuParent);
        // addGroup returns the container for that group's rows; menuParent now points there until
        // the next addGroup.
        menuParent = menu.addGroup("Parking", R.drawable.vp_ic_parking, true);
        // addOption returns the inflated row, which becomes the map key. Each row's listener still
        // checks the permission with require, because visibility is only refreshed when
        // applyStaffPermissions runs.
        menuPermissions.put(addOption(R.drawable.vp_ic_entry, "Vehicle IN", v -> {
            if (StaffPermissions.require(this, "vehicle_in")) {
                startActivity(new Intent(this, VehicleInOutActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "vehicle_in");
        menuPermissions.put(addOption(R.drawable.vp_ic_exit, "Vehicle OUT", v -> {
            if (StaffPermissions.require(this, "vehicle_out")) {
                startActivity(new Intent(this, VehicleInOutActivity.class)
                        .putExtra("open_out", true));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "vehicle_out");
        // Uses allows rather than require, so when both directions are denied the tap only closes
        // the drawer.
        menuPermissions.put(addOption(R.drawable.vp_ic_qr, "Scan QR", v -> {
            if (StaffPermissions.allows("vehicle_in")
                    || StaffPermissions.allows("vehicle_out")) {
                startActivity(new Intent(this, ScannerActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "scan");
        menuPermissions.put(addOption(R.drawable.vp_ic_pass, "Add monthly pass", v -> {
            if (StaffPermissions.require(this, "monthly_pass")) {
                startActivity(new Intent(this, MonthlyPassActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "monthly_pass");
        menuPermissions.put(addOption(R.drawable.vp_ic_pass, "Monthly passes", v -> {
            if (StaffPermissions.require(this, "monthly_pass")) {
                startActivity(new Intent(this, ParkingPassesActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "monthly_pass");
        menuPermissions.put(addOption(R.drawable.vp_ic_history, "Vehicle history", v -> {
            if (StaffPermissions.require(this, "vehicle_history")) {
                startActivity(new Intent(this, VehicleHistryActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "vehicle_history");

        menuParent = menu.addGroup("Payments", R.drawable.vp_ic_receipt, false);
        menuPermissions.put(addOption(R.drawable.vp_ic_receipt, "Payment history", v -> {
            if (StaffPermissions.require(this, "payment_summary")) {
                startActivity(new Intent(this, ParkingPaymentsActivity.class));
            }
            drawer.closeDrawer(GravityCompat.START);
        }, null), "payment_summary");
        // No permission check here because openCollections does it; the map entry still hides the
        // row without payment_summary.
        menuPermissions.put(addOption(R.drawable.vp_ic_qr, "UPI collections", v -> {
            openCollections("UPI");
            drawer.closeDrawer(GravityCompat.START);
        }, null), "payment_summary");
        // One listener serves both the row and the wallet button, passed as the secondary action,
        // so both open the add-money screen.
        View.OnClickListener walletAction = v -> {
            Intent intent = new Intent(this, AddMoneyActivity.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        };
        // addOption matches the exact titles "Wallet" and "Invoice" to inflate their special
        // layouts, so renaming either breaks the amount fields it sets up.
        addOption(R.drawable.vp_ic_wallet, "Wallet", walletAction, walletAction);
        // The row itself does nothing on tap; its view and pay buttons are only stored in
        // viewInvoice and payInvoice by addOption.
        addOption(R.drawable.vp_ic_receipt, "Invoice", v -> {
        }, null);

        menuParent = menu.addGroup("Settings & support", R.drawable.vp_ic_more, false);
        addOption(R.drawable.vp_ic_printer, "Printer settings", v -> {
            startActivity(new Intent(this, PrinterSettingsActivity.class));
            drawer.closeDrawer(GravityCompat.START);
        }, null);
        addOption(R.drawable.vp_ic_update, "Check for Update", v -> {
            startActivity(new Intent(this, PlayUpdateActivity.class));
            drawer.closeDrawer(GravityCompat.START);
        }, null);
        addOption(R.drawable.vp_ic_profile, "Profile", v -> {
            startActivity(new Intent(this, UserProfileActivity.class));
            drawer.closeDrawer(GravityCompat.START);
        }, null);
        addOption(R.drawable.vp_ic_help, "Help & support", v -> {
            startActivity(new Intent(this, HelpSupport.class));
            drawer.closeDrawer(GravityCompat.START);
        }, null);
        addOption(R.drawable.vp_ic_shield, "Privacy & data", v -> {
            startActivity(new Intent(this, AccountDeletionActivity.class));
            drawer.closeDrawer(GravityCompat.START);
        }, null);

        // The footer logout asks for confirmation through logoutTask; it does not log out
        // directly.
        findViewById(R.id.tv_logout).setOnClickListener(view -> {
            logoutTask();
            drawer.closeDrawer(GravityCompat.START);
        });
    }

    /**
     * Inflates one drawer row into the current menuParent and returns it. Title "Wallet" uses a
     * layout with an amount and a button wired to secondaryAction, "Invoice" uses one with an
     * amount and two stored buttons, and any other title uses the plain row layout.
     */
    private View addOption(int icon, String title, View.OnClickListener action,
                           View.OnClickListener secondaryAction) {
        LinearLayout parent = menuParent;
        View optionView;
        // Each Wallet inflation resets tvAmount to rupee sign plus "0"; a real balance has to be
        // written later by other code.
        if (title.equals("Wallet")) {
            optionView = getLayoutInflater().inflate(R.layout.item_drawer_menu1, null);
            tvAmount = optionView.findViewById(R.id.tv_amt);
            View walletButton = optionView.findViewById(R.id.btn2);
            tvAmount.setText(getString(R.string.rupee) + "0");
            walletButton.setOnClickListener(secondaryAction);
        } else if (title.equals("Invoice")) {
            optionView = getLayoutInflater().inflate(R.layout.item_drawer_menu2, null);
            tvInvoiceAmount = optionView.findViewById(R.id.tv_amt);
            tvInvoiceAmount.setText(getString(R.string.rupee) + "0");
            viewInvoice = optionView.findViewById(R.id.btn1);
            payInvoice = optionView.findViewById(R.id.btn2);
        } else {
            optionView = getLayoutInflater().inflate(R.layout.item_drawer_menu, null);
        }

        ImageView imageView = optionView.findViewById(R.id.iv_icon);
        ImageView arrow = optionView.findViewById(R.id.iv_arrow);
        TextView textView = optionView.findViewById(R.id.tv_label);

        imageView.setImageResource(icon);
        MenuIconStyle.apply(imageView, icon);
        // Only the Dashboard row gets the tinted background, marking it as the current screen.
        if (title.equals("Dashboard")) {
            optionView.setBackgroundResource(R.drawable.vp_tint);
        }
        textView.setText(title);
        // The arrow uses secondaryAction when one is given and falls back to action. Only Wallet
        // passes one, so for every other row the arrow and the row do the same thing.
        arrow.setOnClickListener(secondaryAction != null ? secondaryAction : action);
        optionView.setOnClickListener(action);

        parent.addView(optionView);
        return optionView;
    }

    @Override
    protected void onResume() {
        // Reapplies permissions with the stored user before getProfile replaces it; onSuccess
        // applies them again with the fresh data.
        super.onResume();
        applyStaffPermissions();
        getProfile();
        if (dashboard != null) {
            dashboard.load("", "");
        }
        // A one-shot request to open the drawer: the extra is removed so later resumes don't
        // reopen it, and post delays the open until the drawer can handle it.
        if (getIntent().getBooleanExtra("open_parking_menu", false)) {
            getIntent().removeExtra("open_parking_menu");
            drawer.post(() -> drawer.openDrawer(GravityCompat.START));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("open_parking_menu", false)) {
            intent.removeExtra("open_parking_menu");
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onStop() {
        // Cancels the dashboard load before the screen stops; onResume starts a fresh one.
        if (dashboard != null) {
            dashboard.cancel();
        }
        super.onStop();
    }

    /**
     * Opens payments filtered by the given label ("Cash", "UPI" or "FASTag" from this screen),
     * only when require allows payment_summary.
     */
    private void openCollections(String filter) {
        if (!StaffPermissions.require(this, "payment_summary")) {
            return;
        }
        startActivity(new Intent(this, ParkingPaymentsActivity.class)
                .putExtra("payment_filter", filter));
    }

    /**
     * Null-safe because not every id checked here has to exist in the current layout.
     */
    private void permissionView(int id, boolean allowed) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(allowed ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Drawer rows follow their map key, with "scan" allowed when either vehicle_in or vehicle_out
     * is. Dashboard views follow fixed flags, and cardViewFareInfo is always gone. For example, a
     * user with only vehicle_out sees the Vehicle OUT and Scan QR rows, dashboard_vehicle_out and
     * cardViewScanner, while dashboard_shortcuts is gone because none of in, passes, history or
     * payments is allowed.
     */
    private void applyStaffPermissions() {
        for (Map.Entry<View, String> item : menuPermissions.entrySet()) {
            boolean allowed = "scan".equals(item.getValue())
                    ? StaffPermissions.allows("vehicle_in")
                    || StaffPermissions.allows("vehicle_out")
                    : StaffPermissions.allows(item.getValue());
            item.getKey().setVisibility(allowed ? View.VISIBLE : View.GONE);
        }
        boolean vehicleIn = StaffPermissions.allows("vehicle_in");
        boolean vehicleOut = StaffPermissions.allows("vehicle_out");
        boolean payments = StaffPermissions.allows("payment_summary");
        boolean passes = StaffPermissions.allows("monthly_pass");
        boolean history = StaffPermissions.allows("vehicle_history");
        permissionView(R.id.cardViewVehicleIn, vehicleIn);
        permissionView(R.id.dashboard_vehicle_out, vehicleOut);
        permissionView(R.id.dashboard_cash, payments);
        permissionView(R.id.dashboard_upi, payments);
        permissionView(R.id.dashboard_fastag, payments);
        permissionView(R.id.cardViewVehicleOut, vehicleIn);
        permissionView(R.id.cardViewMonthlyPass, passes);
        permissionView(R.id.cardViewScanner, vehicleIn || vehicleOut);
        permissionView(R.id.cardViewVehicleHistroy, history);
        permissionView(R.id.nav_gallery, history);
        permissionView(R.id.cardViewContact, payments);
        permissionView(R.id.dashboard_shortcuts,
                vehicleIn || passes || history || payments);
        permissionView(R.id.cardViewFareInfo, false);
        permissionView(R.id.nav_payment_hist, payments);
        permissionView(R.id.nav_monthly_pass, passes);
    }

    /**
     * Stops overlapping profile requests when onResume fires again before a reply arrives; every
     * callback clears it.
     */
    private boolean profileLoading = false;

    private void getProfile() {
        // No stored user means no staff id to send, so nothing is requested.
        if (profileLoading || PrefManager.getUser() == null) return;
        profileLoading = true;

        JSONObject request = new JSONObject();
        try {
            request.put("staff_id", PrefManager.getUser().getStaff_id());
        } catch (Exception ex) {
            Log.e("onLoginServiceSuccess: ", ex.getLocalizedMessage());
        }

        Map<String, String> params = new HashMap<>();
        params.put("request", request.toString());

        ProfileService.OnProfileService profileServiceListener = new ProfileService.OnProfileService() {
            @Override
            public void onSuccess(LoginModel response) {
                profileLoading = false;
                // Saves the new profile before reapplying permissions, so the visibility and the
                // default-vehicle check below use the fresh permissions.
                PrefManager.saveUserInfo(response);
                applyStaffPermissions();
                // A login status of "0" ends the session through logoutAction, which clears local
                // data and returns to the login screen.
                if (response.getResponse().getResult() != null &&
                        response.getResponse().getResult().getLogin_status() != null && response.getResponse().getResult().getLogin_status().equalsIgnoreCase("0")) {
                    logoutAction();
                } else if (!defaultVehicleChecked && StaffPermissions.allows("vehicle_in")) {
                    defaultVehicleChecked = true;
                    DefaultVehicleHelper.checkForVehicleSelected(WelcomeActivity.this);
                }
            }

            @Override
            public void onFailure(LoginModel response) {
                profileLoading = false;
                // Only a 401 error code forces logout; any other failure just clears the loading
                // flag.
                if (response.getResponse().getError_code() == 401) {
                    logoutAction();
                }
            }

            @Override
            public void onException(String msg) {
                // Exceptions only reset the guard, so the next onResume retries.
                profileLoading = false;
            }
        };

        ProfileService profileService = new ProfileService(profileServiceListener);
        profileService.getLoginDetails(params);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.welcome, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here; every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows a non-cancelable confirmation. YES stores the dialog for logoutAction and sends the
     * logout request; NO cancels the dialog and nothing else happens.
     */
    private void logoutTask() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDatePickerDialogTheme);
        builder.setCancelable(false);
        builder.setTitle("Logout..!");
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogLogOut = dialog;
                doLogout();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        builder.show();
    }


    /**
     * Sets up the toolbar, the drawer toggle, the navigation-view header and the card views. Every
     * nav item and card listed here is routed to this activity's onClick.
     */
    public void initParam() {
        setTitle("VehiclePe");

        mapVehicleNumber = new LinkedHashMap<>();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        View dashboardHeader = findViewById(R.id.dashboard_profile);
        dashboardHeader.setOnClickListener(view -> {
            Intent nextScreenIntent = new Intent(WelcomeActivity.this, UserProfileActivity.class);
            startActivity(nextScreenIntent);
        });

        drawer = findViewById(R.id.drawer_layout);
        // The toggle must be added as a drawer listener and then synced so the toolbar icon
        // matches the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.vp_ink));

        // These ids are looked up in the navigation view; the nav_gallery, nav_payment_hist and
        // nav_monthly_pass entries are also hidden or shown by applyStaffPermissions.
        navigationView = findViewById(R.id.nav_view);
        mTextViewProfileName = navigationView.findViewById(R.id.mTextViewProfileName);
        mTextViewProfileEmail = navigationView.findViewById(R.id.mTextViewEmailHeader);
        nav_camera = navigationView.findViewById(R.id.nav_camera);
        View nav_add_money = navigationView.findViewById(R.id.nav_add_money);
        View nav_passbook =  navigationView.findViewById(R.id.nav_passbook);
        View nav_plan =  navigationView.findViewById(R.id.nav_plan);
        nav_gallery = navigationView.findViewById(R.id.nav_gallery);
        nav_monthly_pass = navigationView.findViewById(R.id.nav_monthly_pass);
        nav_payment_hist = navigationView.findViewById(R.id.nav_payment_hist);
        nav_manage = navigationView.findViewById(R.id.nav_manage);
        navPrinterSetting = navigationView.findViewById(R.id.navPrinterSetting);

        nav_share = navigationView.findViewById(R.id.nav_share);
        nav_logout = navigationView.findViewById(R.id.nav_logout);

        mCardViewFareInfo = findViewById(R.id.cardViewFareInfo);
        mCardViewPlaceDetails = findViewById(R.id.cardViewScanner);
        mCardViewVehicleIn = findViewById(R.id.cardViewVehicleIn);
        mCardViewVehicleOut = findViewById(R.id.cardViewVehicleOut);
        mCardViewVehicleHistry = findViewById(R.id.cardViewVehicleHistroy);
        mCardViewContact = findViewById(R.id.cardViewContact);


        nav_camera.setOnClickListener(this);
        nav_add_money.setOnClickListener(this);
        nav_passbook.setOnClickListener(this);
        nav_plan.setOnClickListener(this);
        nav_gallery.setOnClickListener(this);
        nav_monthly_pass.setOnClickListener(this);
        nav_payment_hist.setOnClickListener(this);
        nav_manage.setOnClickListener(this);
        navPrinterSetting.setOnClickListener(this);

        nav_share.setOnClickListener(this);
        nav_logout.setOnClickListener(this);

        mCardViewFareInfo.setOnClickListener(this);
        mCardViewPlaceDetails.setOnClickListener(this);
        mCardViewVehicleIn.setOnClickListener(this);
        mCardViewVehicleOut.setOnClickListener(this);
        mCardViewVehicleHistry.setOnClickListener(this);
        mCardViewContact.setOnClickListener(this);

        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        // With no stored user or no vendor details, the header keeps the text from the layout.
        if(user !=null&&user.getVendor_details()!=null){
            mTextViewProfileEmail.setText("Parking workspace · "+user.getStaff_name());
            mTextViewProfileName.setText(user.getVendor_details().getParking_name());
        }


        //convertDateInMils
        String DATE_FORMAT = "yyyy-MM-dd hh:mm a";
        // Parses a fixed timestamp in strict 12-hour format with an AM/PM marker and only logs the
        // resulting epoch milliseconds.
        String startDate = "2020-07-03 07:08 AM";

        DateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setLenient(false);
        try {
            long time = sdf.parse(startDate).getTime();
            Log.e("convertDateInMils: ", time + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks VehicleHistryService for the vehicle history of this vendor and staff member and shows
     * how many entries came back. A missing user throws inside the try, and the request is then
     * sent with whichever fields were set before the throw.
     */
    public void loadVehicleHistory() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vendor_id", PrefManager.getUser().getVendor_details().getId());
            jsonObject.put("staff_id", PrefManager.getUser().getStaff_id());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Map<String, String> mMapVehicleHistry = new LinkedHashMap<>();
        mMapVehicleHistry.put("request", jsonObject.toString());
        mVehicleHistryService = new VehicleHistryService(new VehicleHistryService.OnVehicleHistryServiceListener() {
            @Override
            public void onVehicleHistryServiceSuccess(VehicleHistryModel response) {

                // Every callback dismisses the loading dialog that is shown once the request has
                // been sent.
                mVehicleHistryService.dismissLoadingDialog();

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(WelcomeActivity.this);
                // The title is the size of the returned list; for example, three entries give "3
                // Vehicles are currently parked in this parking!".
                builder.setTitle(response.getResponse().getVehicle_history().size() + " Vehicles are currently parked in this parking!");

                // add the buttons
                builder.setPositiveButton("OK", null);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
                // The button is read after show because AlertDialog creates its buttons only when
                // the dialog is shown; before that getButton returns null.
                Button yesButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
                yesButton.setTextColor(Color.BLACK);
            }

            @Override
            public void onVehicleHistryServiceFailure(VehicleHistryModel response) {
                mVehicleHistryService.dismissLoadingDialog();
            }

            @Override
            public void onVehicleHistryServiceException(String msg) {
                mVehicleHistryService.dismissLoadingDialog();
            }
        });

        mVehicleHistryService.vehicleHistory(mMapVehicleHistry);
        mVehicleHistryService.showLoadingDialog(this, false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cardViewFareInfo) {
            startActivity(new Intent(WelcomeActivity.this, TodayInVehicleActivity.class));
        } else if (view.getId() == R.id.cardViewScanner) {
            Log.e("msg", "alex");
            startActivity(new Intent(WelcomeActivity.this, ScannerActivity.class));
        } else if (view.getId() == R.id.cardViewVehicleIn) {
            startActivity(new Intent(WelcomeActivity.this, VehicleInOutActivity.class));
        } else if (view.getId() == R.id.cardViewVehicleOut) {
            // The card with id cardViewVehicleOut opens the pre-bookings screen, not the
            // vehicle-out flow.
            startActivity(new Intent(WelcomeActivity.this, PreBookingsActivity.class));
        } else if (view.getId() == R.id.cardViewVehicleHistroy) {
            // History opens only when NetworkConnection reports a connection; otherwise the tap
            // does nothing here.
            if (NetworkConnection.isNetworkConnected(this))
                startActivity(new Intent(WelcomeActivity.this, VehicleHistryActivity.class));
        } else if (view.getId() == R.id.cardViewContact) {
            startActivity(new Intent(WelcomeActivity.this, ParkingPaymentsActivity.class));
        } else if (view.getId() == R.id.nav_camera) {

            startActivity(new Intent(WelcomeActivity.this, UserProfileActivity.class));
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_add_money) {
            Intent mInt = new Intent(WelcomeActivity.this, AddMoneyActivity.class);
            startActivity(mInt);

            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_passbook) {

            // Passbook and plan reuse PlaceholderActivity, told which page to show by the
            // OptionType passed through loadFragment.
            loadFragment(PlaceholderActivity.OptionType.TYPE_PASSBOOK);
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_plan) {

            loadFragment(PlaceholderActivity.OptionType.TYPE_SUBSCRIPTION);
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_gallery) {

            startActivity(new Intent(WelcomeActivity.this, VehicleHistryActivity.class));
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_payment_hist) {

            startActivity(new Intent(WelcomeActivity.this, ParkingPaymentsActivity.class));
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_manage) {

            startActivity(new Intent(WelcomeActivity.this, HelpSupport.class));
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_monthly_pass) {
            if (StaffPermissions.require(this, "monthly_pass")) {
                startActivity(new Intent(WelcomeActivity.this, ParkingPassesActivity.class));
            }
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_share) {
            // Shares a plain-text store link through the system chooser, so the user picks the
            // target app.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, " https://play.google.com/store/apps/details?id=com.developer.digital_parking");
            startActivity(Intent.createChooser(shareIntent, "Share Via"));
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.nav_logout) {

            logoutTask();
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        } else if (view.getId() == R.id.navPrinterSetting) {

            startActivity(new Intent(WelcomeActivity.this, PrinterSettingsActivity.class));
            if (drawer != null)
                drawer.closeDrawer(GravityCompat.START);

        }

    }

    /**
     * Starts PlaceholderActivity with the chosen OptionType in the "type" extra; an enum can be
     * passed because it is Serializable.
     */
    public void loadFragment(PlaceholderActivity.OptionType type) {
        // create a Intent
        Intent intent = new Intent(this, PlaceholderActivity.class);
        // pass the option type with the intent
        intent.putExtra("type", type);
        // start the new activty
        startActivity(intent);

    }

    /**
     * Sends a GET to uri on a newly created Volley queue, reads totCount from the JSON reply and
     * shows it in a dialog. A JSON error keeps the previous val, while a network error is only
     * logged and shows nothing.
     */
    private void sendAndRequestResponse() {


        //RequestQueue initialized
        mRequestQueue = Volley.newRequestQueue(this);
        Log.e("sam log", "" + uri);

        mStringRequest = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                myResponse = response;
                try {
                    json = new JSONObject(myResponse);
                    val = json.getString("totCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(WelcomeActivity.this);
                builder.setMessage("Total Vehicle In are " + val);
                builder.setTitle("Info");

                // add the buttons
                builder.setPositiveButton("OK", null);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error :" + error.toString());
            }
        });

        //Adding request to the queue
        mRequestQueue.add(mStringRequest);


    }

    public void handleBluetooth() {

        // Skips everything when MyApplication.checkBtOpen is set.
        if (!MyApplication.checkBtOpen) {

            // From Android 12 (API S), BLUETOOTH_CONNECT must be granted before the enable prompt
            // can be launched, so without it SCAN and CONNECT are requested under code 112 and the
            // prompt is shown from onRequestPermissionsResult. Older versions go straight to the
            // prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{
                            android.Manifest.permission.BLUETOOTH_SCAN,
                            android.Manifest.permission.BLUETOOTH_CONNECT}, 112);
                } else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                }
            } else {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result, BLUETOOTH_SCAN, which comes first in the requested array.
        // It then re-checks BLUETOOTH_CONNECT before launching, so the prompt appears only when
        // both are granted.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted, ask to enable Bluetooth
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            if (ActivityCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        // parseActivityResult returns null for results that are not from a barcode scan, and those
        // go to the superclass below. Every result, scan or not, is first passed to DrawerHelper.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, resultIntent);
        Log.e("msg", "alex");
        DrawerHelper.Companion.onActivityResult(this, requestCode, resultCode, resultIntent);
        if (result != null) {
            // A scan that returns no contents, such as a cancelled scan, only shows a toast.
            if (result.getContents() == null) {

                Toast.makeText(this, "no code scan", Toast.LENGTH_SHORT).show();
            } else {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(result.getContents() + "\n\nScan Again ?");
                builder.setTitle("Result Scanned");

                // "Again" starts a new scan, and "Ok" opens QRVehcileInActivity with the scanned
                // text in the "val" extra.
                builder.setPositiveButton("Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        scanow();
                    }
                });

                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(WelcomeActivity.this, QRVehcileInActivity.class);
                        intent.putExtra("val", result.getContents());
                        startActivity(intent);
                    }
                });
                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();


            }
        } else {
            // Non-scan results, including the REQUEST_ENABLE_BT reply, reach the superclass here.
            super.onActivityResult(requestCode, resultCode, resultIntent);
        }


    }


    /**
     * Starts a ZXing scan for all barcode formats in the Portrait capture activity, with
     * orientation locked; the result comes back through onActivityResult.
     */
    public void scanow() {
        Log.e("msg", "alex");
        IntentIntegrator intentIntegrator = new IntentIntegrator(WelcomeActivity.this);
        intentIntegrator.setCaptureActivity(Portrait.class);// for lock screen in Portrait
        intentIntegrator.setOrientationLocked(true);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt("Scan Your Barcode");
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate. The null check covers a destroy before
        // registration happened.
        if (connectivityChangeReceiver != null)
            unregisterReceiver(connectivityChangeReceiver);
    }

    /**
     * Sets the component explicitly, so the broadcast goes to the ConnectivityChangeReceiver class
     * named here by string, with an action built from the package name. Renaming or moving that
     * class breaks delivery.
     */
    public void broadcastIntent() {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".AN_INTENT");
        intent.setComponent(new ComponentName(getPackageName(), "com.developer.digital_parking.util.ConnectivityChangeReceiver"));
        getApplicationContext().sendBroadcast(intent);

    }

    /**
     * Sends the staff id to LogoutService. The replies arrive at the onLogoutService callbacks
     * below, because this activity was passed to the service as its listener in onCreate. logout
     * returns the service, which lets the loading dialog call be chained.
     */
    private void doLogout() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("staff_id", PrefManager.getUser().getStaff_id());
        } catch (Exception ex) {
            Log.e("onLoginServiceSuccess: ", ex.getLocalizedMessage());
        }

        Map<String, String> params = new HashMap<>();
        params.put("request", jsonObject.toString());

        logoutService.logout(params).showLoadingDialog(this, false);
    }

    @Override
    public void onLogoutServiceSuccess(BaseResponse response) {
        Toast.makeText(WelcomeActivity.this, "" + response.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
        logoutAction();
    }

    /**
     * Clears the saved user and preferences, the stored username and password, and every saved
     * vehicle in and out request record. It then opens login and calls finishAffinity, so Back
     * cannot return to screens of the ended session.
     */
    private void logoutAction() {
        if (dialogLogOut != null) {
            dialogLogOut.dismiss();
        }
        PrefManager.clear();

        Config.removeOrClearPerferance(WelcomeActivity.this, "username");
        Config.removeOrClearPerferance(WelcomeActivity.this, "password");

        VehicleOutRequestFinalModel.deleteAll(VehicleOutRequestFinalModel.class);
        VehicleInRequestModel.deleteAll(VehicleInRequestModel.class);
        VehicleOutRequestModel.deleteAll(VehicleOutRequestModel.class);

        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finishAffinity();
    }

    @Override
    public void onLogoutServiceFailure(BaseResponse response) {
        Toast.makeText(WelcomeActivity.this, "" + response.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutServiceException(String msg) {
        Toast.makeText(WelcomeActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * onPaymentSuccess reads its subscription amount, so it must be set before a checkout
     * completes.
     */
    public InvoiceData invoiceData;

    /**
     * Opens the Razorpay checkout for a whole-rupee amount converted to paise, so "250" becomes
     * "25000". A decimal or empty amount, or a missing user, throws inside the try and shows an
     * "Error in payment" toast instead of opening checkout.
     */
    public void startPayment(String amount) {
        /*
          You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        final Activity activity = this;

        // Checkout.open needs the current activity, so that activity also receives the payment
        // results through the PaymentResultListener methods below.
        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Digital Parking");
            options.put("description", "Parking Charges");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("currency", "INR");

            //eg. pass 100 for 1 rupees
            options.put("amount", "" + Integer.parseInt(amount) * 100);
            JSONObject preFill = new JSONObject();
            preFill.put("email", PrefManager.getUser().getVendor_details().getUser_email());
            preFill.put("contact", "");
            options.put("prefill", preFill);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {

        DrawerHelper.updatePlan(this, razorpayPaymentId, razorpayPaymentId, invoiceData.getSubscription_amount());
    }

    @Override
    public void onPaymentError(int code, String response) {
        try {
            Toast.makeText(this, "Payment failed " + code + " \n " + response, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("TAG", "Exception in onPaymentSuccess", e);
        }
    }
}
