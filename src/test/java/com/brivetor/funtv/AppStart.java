/*
 * Runs the app end to end under Robolectric: it starts IptvServer on the port of the server
 * property, opens LoginActivity and, when an account is given, logs in and then builds each
 * activity the app starts as the new screen. Screens print with their visible texts, and the last
 * one is rendered to a PNG.
 */
package com.brivetor.funtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import iptvserver.IptvServer;

/**
 * The app's start in its host (README): starts the server stand-in, opens the launcher (LoginActivity), types the
 * account and the server's address as a user would, presses Login, and follows every screen the app opens until it
 * settles. Prints each screen with its texts and writes the last one to target/app-start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String account = System.getProperty("account", "");
        String server = System.getProperty("server", "127.0.0.1:8080");
        IptvServer.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)), "stubs/iptv-data.json");
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (!account.isEmpty()) {
            type(screen, R.id.input_username, account);
            // The server address goes into the password box, as LoginActivityTest also does.
            type(screen, R.id.input_password, server);
            screen.findViewById(R.id.btn_login).performClick();
            long quietSince = System.currentTimeMillis();
            // Ends after four seconds of wall time with no new activity; each new screen restarts
            // the count.
            while (System.currentTimeMillis() - quietSince < 4000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep lets other threads, such as network replies, post back to the
                // main looper before the next check.
                Thread.sleep(50);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    print(screen);
                    // The next screen is built from the started intent itself, so its extras reach
                    // it.
                    screen = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    quietSince = System.currentTimeMillis();
                }
            }
        }
        print(screen);
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen drawn to target/app-start.png");
    }

    private static void type(Activity screen, int inputBox, String text) {
        EditText input = (EditText) screen.findViewById(inputBox).findViewById(R.id.inputbox_cursor);
        input.requestFocus();
        input.setText(text);
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + screen.getClass().getSimpleName() + ":" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are listed, in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
