/*
 * Builds the sign-in form in code, checks the two fields, and posts the credentials as one JSON
 * string under the "request" key through Retrofit. The callback re-enables the button, then either
 * shows an error in the status line or saves the login and moves on. loginCall is kept so
 * onDestroy can cancel a request still in flight. onFailure ignores that cancellation, so no view
 * is touched after the screen is gone.
 */
package com.developer.digital_parking.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.ui.ParkingUi;
import com.developer.digital_parking.util.PrefManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: staff sign in with their user name and password. With a stored user it goes
 * straight on to WelcomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userName;
    private EditText password;
    private TextView status;
    private Button signIn;
    private Call<LoginModel> loginCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view is built, so a returning user never sees the form. The early
        // return leaves the fields null, and nothing else reads them on that path.
        if (PrefManager.getUser() != null) {
            openDashboard();
            return;
        }
        LinearLayout root = ParkingUi.page(this, "Sign in", "VehiclePe · parking staff");
        userName = field(root, "User name", InputType.TYPE_CLASS_TEXT);
        password = field(root, "Password",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        status = ParkingUi.text(this, "", 13, false);
        root.addView(status);
        // The button is kept so signIn can disable it while a request is in flight, which stops a
        // second tap from sending a duplicate request.
        signIn = ParkingUi.button(this, root, "Sign in", false, this::signIn);
    }

    private EditText field(LinearLayout root, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // Single line before the input type: set after it, it would drop a password's masking.
        field.setSingleLine(true);
        field.setInputType(inputType);
        // A password input type would otherwise switch the hint to a monospace font.
        field.setTypeface(Typeface.DEFAULT);
        field.setMinHeight(ParkingUi.dp(this, 48));
        root.addView(field, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * Sends the same login request PaymentActivity uses to restore a session. On success the
     * user, the token and the credentials are stored before the dashboard opens.
     */
    private void signIn() {
        // The user name is trimmed but the password is not, so spaces in a password are sent
        // exactly as typed.
        String user = userName.getText().toString().trim();
        String pass = password.getText().toString();
        // The checks run in order and stop at the first failure, so at most one field shows an
        // error at a time.
        if (user.isEmpty()) {
            userName.setError("Enter your user name");
            return;
        }
        if (pass.isEmpty()) {
            password.setError("Enter your password");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("user_login", user);
        body.put("password", pass);
        Map<String, String> request = new HashMap<>();
        // The server takes the credentials as a JSON object serialised into one form value. For
        // user "a" and password "b", the map holds request -> {"user_login":"a","password":"b"},
        // and the key order can vary because a HashMap is used.
        request.put("request", new Gson().toJson(body));

        signIn.setEnabled(false);
        status.setText("Signing in…");
        loginCall = RestAdapter.getAdapter().getLoginDetails(request);
        loginCall.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(@NonNull Call<LoginModel> call,
                                   @NonNull Response<LoginModel> response) {
                signIn.setEnabled(true);
                LoginModel login = response.body();
                // A non-2xx reply, an empty body, or a body with no response object all end here,
                // and the status line reports the HTTP code.
                if (!response.isSuccessful() || login == null || login.getResponse() == null) {
                    status.setText("Sign-in failed (HTTP " + response.code() + ").");
                    return;
                }
                // A parsed reply counts as success only with error_code 200 and a non-null result.
                // Otherwise the server's message is shown as it is.
                if (login.getResponse().getError_code() != 200
                        || login.getResponse().getResult() == null) {
                    status.setText(login.getResponse().getMessage());
                    return;
                }
                // user and pass were captured at the moment of the tap, so what is saved is what
                // was sent, even if the fields were edited during the request.
                PrefManager.saveLogin(login, user, pass);
                openDashboard();
            }

            @Override
            public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
                // Cancellation only comes from onDestroy, so returning here keeps the callback
                // away from a destroyed activity's views.
                if (call.isCanceled()) return;
                signIn.setEnabled(true);
                status.setText("Could not reach the server. Check the connection and try again.");
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(this, WelcomeActivity.class));
        // Finishing takes the sign-in screen off the back stack, so Back from the dashboard leaves
        // the app instead of returning here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // loginCall is null when the stored-user path skipped the form or Sign in was never
        // tapped.
        if (loginCall != null) loginCall.cancel();
        super.onDestroy();
    }
}
