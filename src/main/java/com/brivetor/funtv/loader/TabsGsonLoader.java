package com.brivetor.funtv.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.brivetor.funtv.model.DisplayItem;
import com.brivetor.funtv.model.GenericSubjectItem;
import com.brivetor.funtv.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the home index from calledURL and parses it with Gson. Subclasses build the URL in
 * setLoaderURL, which the constructor calls. The result is null when the request or the parse
 * fails.
 */
public abstract class TabsGsonLoader extends AsyncTaskLoader<GenericSubjectItem<DisplayItem>> {
    private static final String TAG = TabsGsonLoader.class.getSimpleName();
    private static final OkHttpClient sClient = new OkHttpClient();

    protected String calledURL;
    private GenericSubjectItem<DisplayItem> mResult;

    public TabsGsonLoader(Context context, DisplayItem displayItem) {
        super(context);
        setLoaderURL(displayItem);
    }

    public abstract void setLoaderURL(DisplayItem displayItem);

    @Override
    public GenericSubjectItem<DisplayItem> loadInBackground() {
        LogUtils.d(TAG, ">> loadInBackground " + calledURL);
        Request request = new Request.Builder().url(calledURL).build();
        try {
            Response response = sClient.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    LogUtils.d(TAG, ">> loadInBackground code " + response.code());
                    return null;
                }
                String content = response.body().string();
                return new Gson().fromJson(content,
                        new TypeToken<GenericSubjectItem<DisplayItem>>() {}.getType());
            } finally {
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.d(TAG, ">> loadInBackground failed " + e.getMessage());
            return null;
        }
    }

    /**
     * A loaded result is kept and delivered again when loading restarts, so returning to the
     * screen does not fetch the index again.
     */
    @Override
    public void deliverResult(GenericSubjectItem<DisplayItem> data) {
        mResult = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }
}
