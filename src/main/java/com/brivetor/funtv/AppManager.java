package com.brivetor.funtv;

import android.app.Application;
import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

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
     * Asks the server for a version newer than this one. When there is one, its package is downloaded
     * into the app's files, and then sUpdateContent and sUpdateFile are set. Needs HOST and the token,
     * so it runs after login.
     */
    public static void checkUpdate() {
        String url = HOST + "/api/app/2.0/appupdate?token=" + sToken + "&version=" + BuildConfig.VERSION_NAME;
        HttpUtils.asyncGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d(TAG, ">> checkUpdate onFailure " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject update = response.isSuccessful() ? JSON.parseObject(response.body().string()) : null;
                if (update == null || update.getString("url") == null) {
                    return;
                }
                final String content = update.getString("notes");
                HttpUtils.asyncGet(update.getString("url"), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.d(TAG, ">> checkUpdate download onFailure " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        File file = new File(sInstance.getFilesDir(), "update.apk");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(response.body().bytes());
                        }
                        sUpdateContent = content;
                        sUpdateFile = file;
                    }
                });
            }
        });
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
