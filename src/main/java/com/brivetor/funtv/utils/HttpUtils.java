package com.brivetor.funtv.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * All requests share one client, and so its connection pool and threads.
 */
public class HttpUtils {
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * GETs url and hands the result to callback on an OkHttp thread, not the main thread.
     */
    public static void asyncGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        sClient.newCall(request).enqueue(callback);
    }
}
