/*
 * Builds the tab-list request address from the host, an index-management path and the current
 * token, then lets CommonUrl add its shared parameters.
 */
package com.brivetor.funtv.home.network;

import android.content.Context;

import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.loader.TabsGsonLoader;
import com.brivetor.funtv.model.DisplayItem;
import com.brivetor.funtv.utils.LogUtils;

public class AppTabsGsonLoader extends TabsGsonLoader {
    private static final String TAG = AppTabsGsonLoader.class.getSimpleName();

    public AppTabsGsonLoader(Context context, DisplayItem displayItem) {
        super(context, displayItem);
    }

    @Override
    public void setLoaderURL(DisplayItem displayItem) {
        // The token is read on each call, so a new token applies only from the next call.
        String url = AppManager.HOST + "/api/app/2.0/indexmanage?token=" + AppManager.sToken;
        LogUtils.d(TAG, ">> setLoaderURL url " + url);
        calledURL = new CommonUrl(getContext()).addCommonParams(url);
    }

}
