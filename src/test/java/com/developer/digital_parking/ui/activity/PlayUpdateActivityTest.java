/*
 * Builds PlayUpdateActivity under Robolectric, where the Play update check cannot succeed, and
 * checks the state it ends in: the installed version line, the failed status, an enabled
 * check-again button, the store link shown and the progress hidden. The answer comes on another
 * thread, so the test polls for up to ten seconds with real sleeps and main-looper idles.
 */
package com.developer.digital_parking.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.developer.digital_parking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayUpdateActivityTest {
    @Test
    public void withoutPlayTheCheckFailsAndOffersTheStore() throws Exception {
        ActivityController<PlayUpdateActivity> controller =
                Robolectric.buildActivity(PlayUpdateActivity.class).setup();
        PlayUpdateActivity activity = controller.get();
        assertEquals("Installed version 1.0.61",
                ((TextView) activity.findViewById(R.id.update_version)).getText().toString());
        TextView status = activity.findViewById(R.id.update_status);
        // Play answers on a binder thread; wait for the failure to reach the main thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.getString(R.string.update_failed).contentEquals(status.getText())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted again after the loop because the loop also ends when the deadline passes.
        assertEquals(activity.getString(R.string.update_failed), status.getText().toString());
        Button action = activity.findViewById(R.id.update_action);
        assertEquals(activity.getString(R.string.update_check_again), action.getText().toString());
        assertTrue(action.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_store).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.update_progress).getVisibility());
    }
}
