/*
 * Logs in to a server the user names, sending an account name and the device MAC address, then
 * moves on to the splash screen. On create it reads the saved account and host from the "iptv"
 * preferences and prefills the form. If both are present it logs in at once; otherwise the login
 * button checks the two boxes and calls the same request. requestLogin writes the server into the
 * shared AppManager.HOST before sending. On the UI thread, the reply code then either saves the
 * pair and opens the splash screen, or resets HOST and shows an error.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivetor.funtv.utils.HttpUtils;
import com.brivetor.funtv.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Appended to AppManager.HOST. The first %s takes the URI-encoded account and the second takes
     * the MAC as given.
     */
    private static final String LOGIN_URL = "/api/app/2.0/userlogin?username=%s&mac_address=%s";

    /**
     * Saved account and host, read in onCreate and used only to prefill the boxes and decide on
     * the automatic login.
     */
    private String mUserName;
    private String mHostName;
    private EditText mInputHostName;
    private EditText mInputAccount;
    private Button mLoginButton;
    private View mHostView;
    private TextView mHostText;
    private View mAccountView;
    private TextView mAccountText;
    private View mVerifyView;

    private View.OnClickListener mOnLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The MAC is read at click time and goes into the query unchanged.
            String mac = AppManager.getMacAddr();
            Log.d(TAG, ">> OnLoginClick mac " + mac);
            String username = mInputAccount.getText().toString().trim();
            // The box under the input_password id holds the server address.
            String ip = mInputHostName.getText().toString().trim();
            // Both checks use trimmed text, so spaces alone count as empty. The account is checked
            // first, so with both boxes empty only the account toast shows.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_LONG)
                        .show();
            } else if (TextUtils.isEmpty(ip)) {
                Toast.makeText(LoginActivity.this, "请输入服务器ip", Toast.LENGTH_LONG)
                        .show();
            } else {
                requestLogin(username, mac, ip);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The same "iptv" preferences file that ModifyActivity and StartBroadcastReceiver open.
        SharedPreferences sp = this.getSharedPreferences("iptv",Context.MODE_PRIVATE);
        mUserName = sp.getString("username", "");
        mHostName = sp.getString("host", "");
        LogUtils.d(TAG, ">> mUserName " + mUserName + ", mHostName " + mHostName);
        mLoginButton = (Button) findViewById(R.id.btn_login);

        mHostView = findViewById(R.id.input_password);
        mHostText = (TextView) mHostView
                .findViewById(R.id.inputbox_tab);
        mHostText.setText(getResources().getString(R.string.input_password));
        mInputHostName = (EditText) mHostView
                .findViewById(R.id.inputbox_cursor);
        mInputHostName.setHintTextColor(getResources().getColor(R.color.white_50));
        mInputHostName.setHint(getResources().getString(R.string.input_password_hint));
        if(mHostName != null){
            if(mHostName.startsWith("http://")){
                String userIp = mHostName.replace("http://", "");
                LogUtils.d(TAG, ">> userIp=" + userIp);
                mInputHostName.setText(userIp);
            }else{
                mInputHostName.setHint("请输入服务器地址");
            }
        } else {
            mInputHostName.setHint("请输入服务器地址");
        }

        mAccountView = findViewById(R.id.input_username);
        mAccountText = (TextView) mAccountView.findViewById(R.id.inputbox_tab);
        mAccountText.setText(getResources().getString(R.string.input_account));
        mInputAccount = (EditText) mAccountView
                .findViewById(R.id.inputbox_cursor);
        mInputAccount.setHint(getResources().getString(R.string.input_account_hint));
        mInputAccount.setHintTextColor(getResources().getColor(R.color.white_50));
        // Focus starts on the account box.
        mInputAccount.requestFocus();

        // Automatic login runs before the button listener is attached. The saved host goes to
        // requestLogin with its prefix.
        if(!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mHostName))
            requestLogin(mUserName, AppManager.getMacAddr(), mHostName);

        mLoginButton.setOnClickListener(mOnLoginClickListener);
    }

    /**
     * Sets AppManager.HOST from ip, then sends the login GET asynchronously. The reply is handled
     * in OkHttp's background callback, and all UI work is moved to the main thread.
     */
    private void requestLogin(String username, String mac, String ip) {
        LogUtils.d(TAG, ">> requestLogin usernmae " + username + ", ip " + ip
                + ", AppManager.HOST " + AppManager.HOST);
        if (AppManager.HOST.equals("http://") && !ip.startsWith("http://")) {
            AppManager.HOST += ip;
        } else if (!ip.startsWith("http")) {
            AppManager.HOST = "http://" + ip;
        } else {
            AppManager.HOST = ip;
        }
        LogUtils.d(TAG, ">> requestLogin APP HOST " + AppManager.HOST);
        String url = String.format(AppManager.HOST + LOGIN_URL, Uri.encode(username), mac);
        // A failed request is only logged: no toast appears, and HOST keeps the value set above.
        HttpUtils.asyncGet(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, ">> onFailure : e" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // Non-success responses are closed and dropped without feedback.
                if (response.isSuccessful()) {
                    // 处理流数据
                    try {
                        String content = response.body().string();
                        Log.d(TAG, "detailInfo : content length " + content.length());
                        JSONObject jason = JSONObject.parseObject(content);
                        // The token is stored before the code is checked, so it comes from the
                        // reply whatever the code turns out to be; the log after the switch
                        // reports only whether it is present.
                        AppManager.sToken = jason.getString("token");
                        // "code" must be a numeric string. An empty body, a missing or a
                        // non-numeric code is caught below, and the login does not go on.
                        int code = Integer.parseInt(jason.getString("code"));

                        // Only codes 0, 101, 102, 107 and 108 are handled. Any other code leaves
                        // HOST as set above and shows nothing.
                        switch (code) {
                            case 0:
                                // OkHttp callbacks run off the main thread, so preference writes,
                                // toasts and the activity switch go through runOnUiThread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        SharedPreferences sp = getSharedPreferences(
                                                "iptv", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        // The account saved is the one passed in, typed or saved.
                                        // The host saved is the full HOST with its scheme, which
                                        // onCreate strips for display next time.
                                        editor.putString("username", username);
                                        editor.putString("host", AppManager.HOST);
                                        // commit writes synchronously before the splash screen
                                        // opens, so later reads of the preferences see the new
                                        // pair.
                                        editor.commit();
                                        String host = sp.getString("host", "");
                                        LogUtils.d(TAG, ">> host is " + host);
                                        launchSplashActivity();
                                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case 101:
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        AppManager.HOST = "http://";
                                        Toast.makeText(LoginActivity.this, "账号不存在,请联系管理人员", Toast.LENGTH_LONG).show();
                                    }
                                });
                                
                                break;
                            case 102:
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        AppManager.HOST = "http://";
                                        Toast.makeText(LoginActivity.this, "获取不到本机mac地址,请确认网络", Toast.LENGTH_LONG).show();
                                    }
                                });

                                break;
                            case 107:
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        AppManager.HOST = "http://";
                                        Toast.makeText(LoginActivity.this, "账号已过期,请联系管理人员", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                            case 108:
                                runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        AppManager.HOST = "http://";
                                        Toast.makeText(LoginActivity.this, "账号被禁用,请联系管理人员", Toast.LENGTH_LONG).show();
                                    }
                                });
                                break;
                        }
                        Log.d(TAG, "token received : " + !TextUtils.isEmpty(AppManager.sToken));
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * finish takes the login screen off the back stack, so Back from the splash screen does not
     * return here.
     */
    private void launchSplashActivity(){
        Intent intent = new Intent(this,SplashActivity.class);
        startActivity(intent);
        LoginActivity.this.finish();
    }

}
