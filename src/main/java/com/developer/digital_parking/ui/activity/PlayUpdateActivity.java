/*
 * Runs an in-app update through the Play Core AppUpdateManager. checkUpdate asks for update info
 * and maps it to a status message plus one button action; startUpdate opens the Play flow, whose
 * result comes back through updateLauncher. installListener, registered only between onStart and
 * onStop, shows download and install progress, and the INSTALL action calls completeUpdate.
 * requestGeneration and checking keep checks from overlapping, and flowOpen stops onResume from
 * checking again while the Play flow is open.
 */
package com.developer.digital_parking.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.developer.digital_parking.R;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class PlayUpdateActivity extends AppCompatActivity {
    /**
     * The current action decides what the main button does: check again, start the download, or
     * restart to install.
     */
    private enum Action {CHECK, DOWNLOAD, INSTALL}

    private AppUpdateManager manager;
    private TextView status;
    private Button actionButton;
    private View storeButton;
    private ProgressBar progress;
    private Action action = Action.CHECK;
    /**
     * Raised by each check and in onStop; a check's listeners act only while it still holds the
     * value they started with.
     */
    private int requestGeneration;
    /**
     * Set while an info request is pending. onStop clears it because the stale listeners will
     * return early and never clear it themselves.
     */
    private boolean checking;
    /**
     * True from startUpdate until the launcher result, so onResume skips its check while the Play
     * screen covers this one.
     */
    private boolean flowOpen;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<IntentSenderRequest> updateLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    activityResult -> {
                        flowOpen = false;
                        if (activityResult.getResultCode() == RESULT_CANCELED) {
                            showAction(R.string.update_cancelled,
                                    R.string.update_check_again, Action.CHECK);
                            return;
                        }
                        if (activityResult.getResultCode() != RESULT_OK) {
                            showFailure();
                            return;
                        }
                        // On success a fresh check without auto-start shows the new state, such as
                        // a flexible download in progress.
                        checkUpdate(false);
                    });

    /**
     * Install events after finishing begins are ignored so views of a closing screen are not
     * updated.
     */
    private final InstallStateUpdatedListener installListener = state -> {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (state.installStatus() == InstallStatus.FAILED) {
            showFailure();
        } else if (state.installStatus() == InstallStatus.CANCELED) {
            showAction(R.string.update_cancelled,
                    R.string.update_check_again, Action.CHECK);
        } else {
            renderInstallStatus(state.installStatus(), state.bytesDownloaded(),
                    state.totalBytesToDownload());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);
        Toolbar toolbar = findViewById(R.id.update_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> finish());
        ((TextView) findViewById(R.id.update_version))
                .setText(getString(R.string.update_version, "1.0.61"));
        status = findViewById(R.id.update_status);
        actionButton = findViewById(R.id.update_action);
        storeButton = findViewById(R.id.update_store);
        progress = findViewById(R.id.update_progress);
        manager = AppUpdateManagerFactory.create(getApplicationContext());
        actionButton.setOnClickListener(view -> {
            if (action == Action.INSTALL) {
                showBusy(R.string.update_installing);
                manager.completeUpdate().addOnFailureListener(this,
                        error -> showFailure());
            } else {
                // DOWNLOAD runs a fresh check that starts the flow at once; CHECK only refreshes
                // the status.
                checkUpdate(action == Action.DOWNLOAD);
            }
        });
        storeButton.setOnClickListener(view -> openPlayStore());
    }

    @Override
    protected void onStart() {
        super.onStart();
        manager.registerListener(installListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen checks again, except when the return comes from the update
        // flow, whose result the launcher handles.
        if (!flowOpen) {
            checkUpdate(false);
        }
    }

    @Override
    protected void onStop() {
        manager.unregisterListener(installListener);
        // Makes listeners of a pending check stale, so results arriving after stop change nothing.
        requestGeneration++;
        checking = false;
        super.onStop();
    }

    private void checkUpdate(boolean autoStart) {
        // A second call while one is pending is dropped, and so is any call after the screen
        // begins closing.
        if (checking || isFinishing() || isDestroyed()) {
            return;
        }
        checking = true;
        int generation = ++requestGeneration;
        showBusy(R.string.update_checking);
        manager.getAppUpdateInfo().addOnSuccessListener(this, info -> {
            if (generation != requestGeneration) {
                return;
            }
            checking = false;
            // An immediate update that was already running is resumed at once, without asking the
            // user.
            if (info.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdate(info, AppUpdateType.IMMEDIATE);
                return;
            }
            // Download and install states take priority over availability, so a started download
            // shows progress and not a new offer.
            if (renderInstallStatus(info.installStatus(),
                    info.bytesDownloaded(), info.totalBytesToDownload())) {
                return;
            }
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Prefer a flexible update, fall back to an immediate one
                int type = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                        ? AppUpdateType.FLEXIBLE
                        : AppUpdateType.IMMEDIATE;
                // Only true when neither flexible nor immediate is allowed; then the Play Store
                // button is the only route.
                if (!info.isUpdateTypeAllowed(type)) {
                    showAction(R.string.update_store_only,
                            R.string.update_check_again, Action.CHECK);
                    storeButton.setVisibility(View.VISIBLE);
                } else if (autoStart) {
                    startUpdate(info, type);
                } else {
                    showAction(R.string.update_available,
                            R.string.update_download, Action.DOWNLOAD);
                }
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                showAction(R.string.update_current,
                        R.string.update_check_again, Action.CHECK);
            } else {
                // Any other availability value, such as unknown, is shown as a failure.
                showFailure();
            }
        }).addOnFailureListener(this, error -> {
            if (generation != requestGeneration) {
                return;
            }
            checking = false;
            showFailure();
        });
    }

    private void startUpdate(AppUpdateInfo info, int type) {
        if (flowOpen) {
            return;
        }
        try {
            // flowOpen is set before the call and reset when the flow cannot start, whether the
            // call returns false or throws.
            flowOpen = true;
            if (!manager.startUpdateFlowForResult(info, updateLauncher,
                    AppUpdateOptions.newBuilder(type).build())) {
                flowOpen = false;
                showFailure();
            }
        } catch (Exception e) {
            flowOpen = false;
            showFailure();
        }
    }

    /**
     * Returns true when the status was shown, which tells checkUpdate to stop there.
     */
    private boolean renderInstallStatus(int installStatus,
                                        long downloaded, long total) {
        if (installStatus == InstallStatus.DOWNLOADED) {
            showAction(R.string.update_ready, R.string.update_restart, Action.INSTALL);
            return true;
        }
        if (installStatus == InstallStatus.DOWNLOADING
                || installStatus == InstallStatus.PENDING) {
            showBusy(R.string.update_downloading);
            // A total of 0 would divide by zero, so the spinner from showBusy stays indeterminate;
            // 30 of 120 bytes gives 25 percent, clamped to 0–100.
            if (total > 0) {
                int percent = (int) Math.max(0,
                        Math.min(100, downloaded * 100 / total));
                progress.setIndeterminate(false);
                progress.setProgress(percent);
                status.setText(getString(R.string.update_progress, percent));
            }
            return true;
        }
        if (installStatus == InstallStatus.INSTALLING) {
            showBusy(R.string.update_installing);
            return true;
        }
        return false;
    }

    /**
     * Disables the button and hides the store link while work is in progress.
     */
    private void showBusy(int message) {
        status.setText(message);
        actionButton.setEnabled(false);
        progress.setIndeterminate(true);
        progress.setVisibility(View.VISIBLE);
        storeButton.setVisibility(View.GONE);
    }

    /**
     * Hides the store link; showFailure and the store-only case show it again afterwards.
     */
    private void showAction(int message, int button, Action newAction) {
        status.setText(message);
        action = newAction;
        actionButton.setText(button);
        actionButton.setEnabled(true);
        progress.setVisibility(View.GONE);
        storeButton.setVisibility(View.GONE);
    }

    private void showFailure() {
        showAction(R.string.update_failed, R.string.update_check_again, Action.CHECK);
        storeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the Play Store app first, then the web page in any browser, and shows a toast if
     * neither can open.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.developer.digital_parking"))
                    .setPackage("com.android.vending"));
        } catch (ActivityNotFoundException ignored) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.developer.digital_parking")));
            } catch (ActivityNotFoundException unavailable) {
                Toast.makeText(this, R.string.update_store_unavailable,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
