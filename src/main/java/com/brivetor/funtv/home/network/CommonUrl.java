package com.brivetor.funtv.home.network;

import android.content.Context;

import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Adds the parameters every request of the app carries: the app's version name and code, and
 * this device's MAC address.
 */
public class CommonUrl {

    public CommonUrl(Context context) {
    }

    public String addCommonParams(String url) {
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        sb.append("version_name=").append(encode(BuildConfig.VERSION_NAME));
        sb.append("&version_code=").append(BuildConfig.VERSION_CODE);
        sb.append("&mac_address=").append(encode(AppManager.getMacAddr()));
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
    }
}
