package com.brivetor.funtv;

import android.app.Application;
import android.content.res.Resources;

import com.brivetor.funtv.utils.LogUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The application. Holds the server address and token shared by every screen.
 */
public class AppManager extends Application {
    private static final String TAG = AppManager.class.getSimpleName();

    /**
     * Server address. It starts as the scheme only, and LoginActivity adds the server to it.
     */
    public static String HOST = "http://";
    /**
     * Token from the most recent login.
     */
    public static String sToken;
    /**
     * A downloaded update package and its notes, read by the update button of UserCenterActivity.
     */
    public static File sUpdateFile;
    public static String sUpdateContent;

    private static AppManager sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LogUtils.d(TAG, ">> onCreate");
    }

    /**
     * The application's Resources, for classes without a Context of their own.
     */
    public static Resources getResource() {
        return sInstance.getResources();
    }

    /**
     * The MAC of the first network interface that is not loopback and has one, as "aa:bb:cc:dd:ee:ff".
     * An empty string when there is none.
     */
    public static String getMacAddr() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (networkInterface.isLoopback()) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (SocketException e) {
            LogUtils.d(TAG, ">> getMacAddr e " + e.getMessage());
        }
        return "";
    }
}
