/*
 * Drives LoginActivity through its real sign-in against the local server. Empty fields are refused
 * with field errors, a wrong password shows the server's message and stores nothing, and the right
 * one stores the session and opens WelcomeActivity. A second test shows that a stored user makes
 * the screen finish at once. Fields and the button are found by walking the view tree, not by id.
 */
package com.developer.digital_parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.developer.digital_parking.customprefs.Config;
import com.developer.digital_parking.ui.activity.LoginActivity;
import com.developer.digital_parking.ui.activity.WelcomeActivity;
import com.developer.digital_parking.util.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The launcher screen against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {
    private TestServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Waits for pending answers, then shuts the server down.
        server.stop();
    }

    @Test
    public void signInRefusesEmptyFieldsShowsServerErrorThenOpensDashboard() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<View> views = new ArrayList<>();
        // The tree is collected once, so hasText below only finds a message in a view that already
        // existed at this point.
        collect(activity.getWindow().getDecorView(), views);
        EditText user = null, password = null;
        Button signIn = null;
        for (View v : views) {
            if (v instanceof EditText) {
                // In tree order, the first EditText is taken as the user name and any later one as
                // the password.
                if (user == null) user = (EditText) v;
                else password = (EditText) v;
            } else if (v instanceof Button && "Sign in".contentEquals(((Button) v).getText())) {
                signIn = (Button) v;
            }
        }
        assertNotNull(password);
        assertNotNull(signIn);
        // The password field masks what is typed.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // With both fields empty, the error lands on the user field first.
        signIn.performClick();
        assertNotNull(user.getError());
        user.setText("staff1");
        // With a user name but no password, the error moves to the password field and nothing is
        // stored.
        signIn.performClick();
        assertNotNull(password.getError());
        assertNull(PrefManager.getUser());

        password.setText("wrong");
        signIn.performClick();
        // The server's refusal text must appear in one of the collected TextViews.
        TestServer.await(() -> hasText(views, "Invalid user name or password."));
        assertNull(PrefManager.getUser());
        // A failed sign-in starts no other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        password.setText("pass123");
        signIn.performClick();
        // A successful sign-in finishes the login screen once the answer has been handled.
        TestServer.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", PrefManager.getUser().getStaff_id());
        assertFalse(PrefManager.getAuthToken().isEmpty());
        assertEquals("101", Config.getVendorID(RuntimeEnvironment.getApplication()));
        assertEquals("City Centre Parking", Config.getParkingName(RuntimeEnvironment.getApplication()));
        assertEquals("staff1", Config.getUserName(RuntimeEnvironment.getApplication()));
        assertEquals("pass123", Config.getUserPassword(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void storedUserSkipsSignIn() {
        server.signIn("staff1", "pass123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup alone finishes the screen because a user is already stored; no click is needed.
        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Adds the view itself and then its descendants, depth first, so parents come before their
     * children.
     */
    static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean hasText(List<View> views, String text) {
        for (View v : views) {
            // contentEquals compares characters, so styled text still matches a plain string.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        }
        return false;
    }
}
