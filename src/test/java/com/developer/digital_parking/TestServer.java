/*
 * Wraps an in-process ParkingServer for tests. start() binds it and writes its address into the
 * "api_settings" preferences; signIn goes through the app's own login call; await and awaitAnswers
 * pump the main looper so callbacks posted there are delivered; stop() drains calls before
 * shutting down. A test calls start before any API use and stop in its teardown.
 */
package com.developer.digital_parking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.developer.digital_parking.model.LoginModel;
import com.developer.digital_parking.transaction.RestAdapter;
import com.developer.digital_parking.util.PrefManager;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.ParkingServer;

/**
 * Test support: the local API server in-process on 127.0.0.1 with the app's base URL pointed at it,
 * and the seed staff's sign-in through the app's own login call.
 */
public final class TestServer {
    /**
     * Public so tests can change server state directly, for example with markPaid or disableStaff.
     */
    public final ParkingServer server;

    private TestServer(ParkingServer server) {
        this.server = server;
    }

    /** Starts the server on a free port and stores its address as the app's API base URL. */
    public static TestServer start() {
        // Port 0 lets the system pick a free port; baseUrl reports the address actually bound.
        ParkingServer server = ParkingServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("api_settings", Context.MODE_PRIVATE)
                .edit().putString("api_base_url", server.baseUrl()).commit();
        return new TestServer(server);
    }

    /** Stops the server once the app has taken every answer, so none reaches the next test. */
    public void stop() {
        try {
            // The server stops even if the wait times out.
            awaitAnswers();
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until no API call is in flight and every answer has been handled. */
    public static void awaitAnswers() {
        // The dispatcher of the app's shared OkHttp client counts the calls still running.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) RestAdapter.retrofit().callFactory()).dispatcher();
        await(() -> {
            // Idling while a call still runs would not deliver its answer yet, so this waits
            // first.
            if (calls.runningCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();   // an answer posted as its call ended
            // An answer handled during idle can start a further call, so the count is checked
            // again.
            return calls.runningCallsCount() == 0;
        });
    }

    /**
     * Signs in through RestAdapter's login call with the body PaymentActivity.restoreSession sends,
     * and stores the session as LoginActivity does (PrefManager.saveLogin).
     */
    public LoginModel signIn(String user, String password) {
        // The same body PaymentActivity sends: user_login and password, serialized to JSON under
        // the key "request".
        Map<String, String> body = new HashMap<>();
        body.put("user_login", user);
        body.put("password", password);
        try {
            LoginModel login = RestAdapter.getAdapter()
                    .getLoginDetails(Collections.singletonMap("request", new Gson().toJson(body)))
                    .execute().body();
            // Success is error_code 200 inside the body; an HTTP 200 carrying any other code still
            // fails here.
            if (login == null || login.getResponse() == null || login.getResponse().getError_code() != 200)
                throw new AssertionError("Sign-in of " + user + " failed");
            // Stores the token, profile and credentials, which the later session restore relies
            // on.
            PrefManager.saveLogin(login, user, password);
            return login;
        } catch (java.io.IOException e) {
            throw new AssertionError("Sign-in of " + user + " failed", e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Posted tasks run before each check, so a callback queued just before the call is
            // seen at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                // The short sleep gives background network threads time to post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
