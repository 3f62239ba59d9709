/*
 * At process start, sets the static instance and initialises Sugar ORM. Also exposes the printer
 * state that other screens read and write. getProfile posts the stored user's staff_id through
 * ProfileService, saves the returned profile, and signs out on the server's two revocation
 * signals. profileLoading blocks overlapping requests and is cleared in each of the three
 * callbacks.
 */
package com.developer.digital_parking.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.model.VehicleInRequestModel;
import com.developer.digital_parking.model.VehicleOutRequestFinalModel;
import com.developer.digital_parking.model.VehicleOutRequestModel;
import com.developer.digital_parking.transaction.apis.ProfileService;
import com.developer.digital_parking.ui.activity.LoginActivity;
import com.hoin.btsdk.BluetoothService;
import com.orm.SugarContext;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The app: initialises Sugar ORM, and holds the printer connection state.
 */
public class MyApplication extends Application {
    /**
     * Assigned in onCreate, which runs before any activity, so getInstance is non-null for app
     * code.
     */
    private static MyApplication instance;

    /** While true, the app does not ask to switch Bluetooth on. */
    public static boolean checkBtOpen;
    /** The connected printer, or null when none is connected. */
    public static BluetoothService mBluetoothService;
    /** Set when the configured printer disconnects; cleared when it connects again. */
    public boolean disconnected;

    private boolean profileLoading;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SugarContext.init(this);
    }

    /**
     * Refreshes the stored profile of the signed-in staff, so permission checks read the server's
     * current answer. A login_status of "0" or an error_code of 401 signs the staff out and opens
     * the sign-in screen.
     */
    public void getProfile(Activity activity) {
        LoginModel.ResponseBean.ResultBean user = PrefManager.getUser();
        // Returns without a request while one is already running or when no one is signed in.
        if (profileLoading || user == null) return;
        profileLoading = true;
        // A one-key JSON object holding the staff id, sent below as the value of the "request"
        // form key, the same shape the login request uses.
        String request = new JSONObject(Collections.singletonMap("staff_id", user.getStaff_id())).toString();
        new ProfileService(new ProfileService.OnProfileService() {
            @Override
            public void onSuccess(LoginModel response) {
                profileLoading = false;
                // The reply is saved before login_status is checked, so a signed-out reply is
                // stored first and then wiped by signOut's clear.
                PrefManager.saveUserInfo(response);
                LoginModel.ResponseBean.ResultBean result = response.getResponse().getResult();
                if (result != null && "0".equals(result.getLogin_status())) signOut(activity);
            }

            @Override
            public void onFailure(LoginModel response) {
                profileLoading = false;
                // Any other failure code keeps the session; only 401 signs the staff out.
                if (response.getResponse().getError_code() == 401) signOut(activity);
            }

            @Override
            public void onException(String msg) {
                profileLoading = false;
            }
        }).getLoginDetails(Collections.singletonMap("request", request));
    }

    /**
     * Wipes the session, the saved credentials and the queued request rows, then opens the
     * sign-in screen, as WelcomeActivity's logout does.
     */
    private void signOut(Activity activity) {
        PrefManager.clear();
        Config.removeOrClearPerferance(this, "username");
        Config.removeOrClearPerferance(this, "password");
        // Queued vehicle IN and OUT request rows are deleted, so none carry over to the next
        // person who signs in.
        VehicleOutRequestFinalModel.deleteAll(VehicleOutRequestFinalModel.class);
        VehicleInRequestModel.deleteAll(VehicleInRequestModel.class);
        VehicleOutRequestModel.deleteAll(VehicleOutRequestModel.class);
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // finishAffinity closes every activity under this one in the task, so Back cannot reach a
        // signed-in screen.
        activity.finishAffinity();
    }
}
