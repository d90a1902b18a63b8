/*
 * Checks the boot receiver. With the "bootstart" preference on, a boot-completed broadcast starts
 * LoginActivity in a new task exactly ten seconds later. With the preference off, or for another
 * action, nothing starts.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent bootWith(boolean bootstart, Intent broadcast) {
        // commit() stores the flag synchronously, before the receiver handles the broadcast.
        app.getSharedPreferences("iptv", Context.MODE_PRIVATE).edit().putBoolean("bootstart", bootstart).commit();
        app.sendBroadcast(broadcast);
        // Nothing may start at 9999 ms; the extra millisecond reaches ten seconds, when the start
        // is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootWithBootstartOnOpensLoginAfterTenSeconds() {
        Intent login = bootWith(true, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the FLAG_ACTIVITY_NEW_TASK bit is masked out and checked, since an activity started
        // from a receiver's context needs a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void nothingOpensWithBootstartOffOrForAnotherAction() {
        assertNull(bootWith(false, new Intent(Intent.ACTION_BOOT_COMPLETED)));
        // Addressed to the receiver explicitly, so only the action check can keep LoginActivity
        // from starting.
        assertNull(bootWith(true, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                .setComponent(new ComponentName(app, StartBroadcastReceiver.class))));
    }
}
