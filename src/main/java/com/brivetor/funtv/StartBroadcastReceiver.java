/*
 * After the device finishes booting, opens the login screen ten seconds later, but only when the
 * "bootstart" flag in the "iptv" preferences is true. The flag counts as false when it is unset.
 */
package com.brivetor.funtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.brivetor.funtv.utils.LogUtils;

public class StartBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = StartBroadcastReceiver.class
            .getSimpleName();
    private static final String ACTION = "android.intent.action.BOOT_COMPLETED";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 10 × 1000 = 10000 ms between the broadcast and the login launch.
     */
    private static final int BOOT_DELAY_DURATION = 10 * 1000;

    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("iptv",Context.MODE_PRIVATE);
        boolean isBootStart = sp.getBoolean("bootstart", false);
        LogUtils.d(TAG, ">> bootReceiver onReceive isBootStart=" + isBootStart);
        // Both conditions must hold; any other action, or a false or unset flag, does nothing.
        if (intent.getAction().equals(ACTION) && isBootStart) {
            LogUtils.d(TAG, ">> bootReceiver onReceive action=" + intent.getAction());
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Intent mBootIntent = new Intent(context, LoginActivity.class);
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs the new-task flag.
                    mBootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mBootIntent);
                }
            }, BOOT_DELAY_DURATION);
        }
    }
}
