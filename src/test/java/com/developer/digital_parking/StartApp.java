/*
 * Draws the first screen once and records it both as an image and as text. The server is started
 * first, so any call the activity makes at start has an answer. The decor view is drawn into a
 * bitmap once layout has given it a size, and the visible texts are gathered by a tree walk. The
 * server is stopped in finally, even when drawing or writing fails.
 */
package com.developer.digital_parking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.developer.digital_parking.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The program's start (README, "Start the program"), not part of the test run: starts the local API
 * server, launches the launcher activity under Robolectric (the app's host here) and writes what the
 * screen shows to app/target/start/screen.png and screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestServer server = TestServer.start();
        try {
            View root = Robolectric.buildActivity(LoginActivity.class).setup().get()
                    .getWindow().getDecorView();
            // Layout runs on the main looper; a zero-width bitmap cannot be created, so this waits
            // for a real size.
            TestServer.await(() -> root.getWidth() > 0);
            // A relative path, resolved against the working directory of the test run.
            File out = new File("target/start");
            out.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            Files.write(new File(out, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
            System.out.println("Screen written to " + out.getAbsolutePath() + ":\n" + texts);
        } finally {
            server.stop();
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field contributes its hint, so an empty form still lists its field labels.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
