/*
 * Edits one saved setting in the "iptv" preferences, either the account or the server host, chosen
 * by intent extras. The caller must pass exactly one of the extras "username" or "host", with a
 * value equal to its own key. The matching box is then shown and prefilled from the saved value,
 * and the confirm button saves non-empty text and closes the screen. If both extras or neither
 * match, no listener is set and the button does nothing.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ModifyActivity extends Activity {
    private EditText mInputHostName;
    private EditText mInputUserName;
    private TextView mTextUserName;
    private View mUserNameView;
    private View mHostView;
    private Button mSureButton;
    private TextView mTitleName;
    private TextView mTextHostName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);

        mTitleName = (TextView) findViewById(R.id.title_modify_name);
        mUserNameView = findViewById(R.id.input_username);
        mHostView = findViewById(R.id.input_host);
        
        mTextUserName = (TextView) mUserNameView.findViewById(R.id.inputbox_tab);
        mInputUserName = (EditText) mUserNameView.findViewById(R.id.inputbox_cursor);
        
        mInputHostName = (EditText)mHostView.findViewById(R.id.inputbox_cursor);
        mTextHostName = (TextView) mHostView.findViewById(R.id.inputbox_tab);
        mSureButton = (Button) findViewById(R.id.btn_modify_sure);
        
        // These extras act as markers that pick the mode; their values are never saved.
        String username = getIntent().getStringExtra("username");
        String host = getIntent().getStringExtra("host");
        
        // Example: a "username" extra equal to "username" with no "host" extra enters this branch,
        // while a "username" extra of "alice" matches neither branch.
        if(!TextUtils.isEmpty(username) && TextUtils.isEmpty(host) && username.equals("username")){
            mUserNameView.setVisibility(View.VISIBLE);
            mTitleName.setText("账号修改");
            
            SharedPreferences sp = getSharedPreferences("iptv",Context.MODE_PRIVATE);
            String user = sp.getString("username", "");
            mInputUserName.setText(user);
            mTextUserName.setText("账号:");
            // The two branch conditions exclude each other, so at most one listener is ever
            // attached.
            mSureButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The text is not trimmed, so spaces-only input passes the empty check and is
                    // saved.
                    String text = mInputUserName.getText().toString();
                    
                    if(TextUtils.isEmpty(text)){
                        Toast.makeText(ModifyActivity.this, "账号不能输入为空", Toast.LENGTH_LONG).show();
                    }else{
                        SharedPreferences sp = getSharedPreferences("iptv",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Only the account is replaced; the saved host is left as it was.
                        editor.putString("username", text);
                        Toast.makeText(ModifyActivity.this, "您修改后的账号为: "+text, Toast.LENGTH_LONG).show();
                        // commit writes before finish, so LoginActivity sees the new value when it
                        // next reads the preferences.
                        editor.commit();
                        finish();
                    }
                    
                }
            });
        }

        if(TextUtils.isEmpty(username) && !TextUtils.isEmpty(host) && host.equals("host")){
            mHostView.setVisibility(View.VISIBLE);
            mTitleName.setText("服务器IP修改");
            mTextHostName.setText("服务器IP:");
            SharedPreferences sp= getSharedPreferences("iptv",Context.MODE_PRIVATE);
            String hostip = sp.getString("host", "");
            mInputHostName.setText(hostip);
            
            mSureButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String text = mInputHostName.getText().toString();
                    
                    if(TextUtils.isEmpty(text)){
                        Toast.makeText(ModifyActivity.this, "服务器IP不能输入为空", Toast.LENGTH_LONG).show();
                    }else{
                        SharedPreferences sp = getSharedPreferences("iptv",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("host", text);
                        Toast.makeText(ModifyActivity.this, "您修改后的服务器IP为: "+text, Toast.LENGTH_LONG).show();
                        editor.commit();
                        finish();
                    }
                    
                }
            });
        }
    }
}
