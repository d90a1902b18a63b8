/*
 * Fetches an ad description using the current token, shows the ad image with a countdown in
 * seconds, then opens HomeActivity. If there is no ad or the request fails, HomeActivity opens at
 * once. The network reply arrives on a background thread and passes through the onProcessor
 * instance, by request tag, to parseADJson. All three ways to HomeActivity are posted to the
 * main-looper handler, so onDestroy can cancel them.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.ImageUtils;
import com.brivetor.funtv.widget.MyCountDownTime;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SplashActivity extends Activity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Built once, when the class is first loaded, from the value AppManager.HOST has at that
     * moment; later changes to HOST do not alter it.
     */
    private static final String AD_URL = AppManager.HOST
            + "//api/app/2.0/ads";
    /**
     * Request tag for the ad reply and the only tag the parser handles.
     */
    private static final int AD_COUNTDOWN = 1;

    private ImageView mRootView;
    private TextView mCountDown;
    /**
     * Bound to the main looper, so runnables posted from OkHttp's thread run on the UI thread. The
     * same handler holds every home launch for removal in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives a reply body and its request tag. Tags with no matching case are ignored by the
     * switch.
     */
    public interface onProcessor {
        public void OnParserJsonString(String jsonString, int requestTag);
    }

    private onProcessor parser = new onProcessor() {

        @Override
        public void OnParserJsonString(String jsonString, int requestTag) {
            switch (requestTag) {
                case AD_COUNTDOWN:
                    parseADJson(jsonString);
                    break;
            }
        }

    };
    
    private void parseADJson(String jsonString){
        JSONObject jsonObj = JSONObject.parseObject(jsonString);
        JSONObject appad = jsonObj.getJSONObject("appad");
        // A total below 1 means there is no ad, so home opens without a countdown.
        if(appad.getInteger("total") < 1){
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            });
            
        }else{
            // Expects appad.item to carry "src", the image to show, and "countdown", a whole
            // number of seconds as a string.
            JSONObject item = appad.getJSONObject("item");
            final String src = item.getString("src");
            final String downTime = item.getString("countdown");
            Log.d(TAG, ">> parseADJson src="+src+", downTime="+downTime);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ImageUtils.displayImage(mRootView, src);
                    // Example: a countdown of "5" gives a 5000 ms timer that ticks every 1000 ms
                    // into the countdown text. The delayed home launch below uses the same 5000
                    // ms.
                    MyCountDownTime countDown = new MyCountDownTime(Integer.parseInt(downTime)*1000, 1000, mCountDown);
                    countDown.start();
                }
            });
            
            // The launch is scheduled apart from the timer, so home opens after the delay whatever
            // the timer is showing.
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, Integer.parseInt(downTime)*1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mCountDown = (TextView) findViewById(R.id.ad_countdown);
        mRootView = (ImageView) findViewById(R.id.root_view);
        // The token is the one LoginActivity stored from its last login reply.
        final String url = AD_URL + "?token=" + AppManager.sToken;
        HttpUtils.asyncGet(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Without an ad, as on a non-success response or a failed read, home opens at once.
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
                openHome();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 处理流数据
                    try {
                        String content = response.body().string();
                        Log.d(TAG, "recommendInfo : content" + content);
                        parser.OnParserJsonString(content, AD_COUNTDOWN);
                    } catch (IOException e) {
                        e.printStackTrace();
                        openHome();
                    }
                } else {
                    response.close();
                    openHome();
                }
            }
        });
    }

    private void openHome() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the countdown must not open home afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }
}
