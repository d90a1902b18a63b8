/*
 * Shows a settings screen of buttons for a TV remote. Two buttons leave for other screens, one
 * offers an app update, and three flip on/off flags stored in the "iptv" SharedPreferences file.
 * onCreate finds the buttons, links D-pad focus between them and attaches click listeners.
 * onResume redraws each toggle icon from the stored flags. The listeners and onResume share the
 * keys "bootstart", "autolive" and "updown", each read with a default of false. As a result, a key
 * that has never been written shows as off and flips to on at the first click.
 */
package com.brivetor.funtv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivetor.funtv.utils.LogUtils;
import com.brivetor.funtv.widget.MessageDialog;

public class UserCenterActivity extends Activity {

    private static final String TAG = UserCenterActivity.class.getSimpleName();

    /**
     * The button references are set once in onCreate, then used by the click listeners and by
     * onResume, so onResume depends on onCreate having run first.
     */
    private Button mSystemSetting;
    private Button mModifyUserName;
    private Button mModifyHost;
    private Button mUpdateVersion;
    private Button mToggleBootStart;
    private Button mToggleLive;
    private Button mToggleUpDown;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        mSystemSetting=(Button)findViewById(R.id.tv_system_setting);
        mModifyUserName=(Button)findViewById(R.id.tv_modify_user);
        mModifyHost =(Button)findViewById(R.id.tv_modify_host);
        mUpdateVersion=(Button)findViewById(R.id.tv_update);
        mToggleBootStart=(Button)findViewById(R.id.tv_toggle_bootstart);
        mToggleLive=(Button)findViewById(R.id.tv_toggle_live);
        mToggleUpDown=(Button)findViewById(R.id.tv_toggle_downup);
        // Focus starts on the system-settings button, and the next lines chain down/up navigation
        // among the first four buttons; the three toggle buttons get no explicit links and fall
        // back to the framework's default focus search.
        mSystemSetting.requestFocus();
        mSystemSetting.setNextFocusDownId(R.id.tv_modify_user);
        mModifyUserName.setNextFocusDownId(R.id.tv_modify_host);
        mModifyHost.setNextFocusDownId(R.id.tv_update);
        mUpdateVersion.setNextFocusUpId(R.id.tv_modify_host);
        mModifyHost.setNextFocusUpId(R.id.tv_modify_user);
        mModifyUserName.setNextFocusUpId(R.id.tv_system_setting);
        mSystemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings.ACTION_SETTINGS opens the device's own Settings app rather than a
                // screen of this app, and FLAG_ACTIVITY_NEW_TASK starts it in a separate task.
                Intent intent=new Intent(Settings.ACTION_SETTINGS);  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        mModifyUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same ModifyActivity is opened by this button and by the host button below;
                // the two launches differ only in the extra's key ("username" here, "host" there),
                // and each extra's value equals its key.
                Intent intent = new Intent(UserCenterActivity.this, ModifyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("username", "username");
                startActivity(intent);
            }
        });
        
        mModifyHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserCenterActivity.this, ModifyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("host", "host");
                startActivity(intent);
            }
        });
        
        mUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An update is offered only when AppManager's static update file and update
                // content are both non-null; if either is missing, a toast is shown and nothing
                // else happens.
                if (AppManager.sUpdateFile == null || AppManager.sUpdateContent == null){
                    Toast.makeText(UserCenterActivity.this, "当前已是最新版本", Toast.LENGTH_LONG).show();
                    return;
                }
                LogUtils.d(TAG, ">> update content=" + AppManager.sUpdateContent + ", apk file=" + AppManager.sUpdateFile);
                // The dialog's message is the update content, and no action occurs until the user
                // triggers the dialog's update callback.
                MessageDialog dialog = new MessageDialog(UserCenterActivity.this, "版本更新", AppManager.sUpdateContent, null, "1","2017-05-14");
                dialog.setOnUpdateClickListener(new MessageDialog.OnUpdateClickListener() {
                    public void update() {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // ACTION_VIEW with a file Uri and the APK MIME type hands the stored
                        // update file to whatever app handles package installation.
                        intent.setDataAndType(Uri.fromFile(AppManager.sUpdateFile), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });
        
        mToggleBootStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the current flag, stores its negation, and redraws the icon for
                // the new state. For example, with no stored key, open is false, so true is
                // written, toggle_on is shown and the "opened" toast appears; a second click reads
                // true, writes false and shows toggle_off.
                SharedPreferences sp = getSharedPreferences("iptv", Activity.MODE_PRIVATE);
                boolean open = sp.getBoolean("bootstart", false);    
                SharedPreferences.Editor editor = sp.edit();    
                editor.putBoolean("bootstart", !open);
                if(!open){
                	Drawable drawable = getResources().getDrawable(R.drawable.toggle_on);
                	// setCompoundDrawables draws a drawable at its own bounds, so without
                	// setBounds to the minimum width and height the icon would keep empty bounds
                	// and not appear.
                	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToggleBootStart.setCompoundDrawables(null , null, drawable, null);
                    Toast.makeText(UserCenterActivity.this,"已打开软件开机自启动",Toast.LENGTH_LONG).show();
                }else{
                	Drawable drawable = getResources().getDrawable(R.drawable.toggle_off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToggleBootStart.setCompoundDrawables(null , null, drawable, null);
                    Toast.makeText(UserCenterActivity.this,"已关闭软件开机自启动",Toast.LENGTH_LONG).show();
                }
                // The putBoolean above takes effect only here; commit writes synchronously before
                // the listener returns, so onResume sees the new value next time.
                editor.commit();  
            }
        });
        
        mToggleLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same read, negate, redraw and commit steps as the boot-start toggle,
                // but under the "autolive" key and with its own toast text.
                SharedPreferences sp = getSharedPreferences("iptv", Activity.MODE_PRIVATE);
                boolean open = sp.getBoolean("autolive", false);    
                SharedPreferences.Editor editor = sp.edit();    
                editor.putBoolean("autolive", !open);
                if(!open){
                	Drawable drawable = getResources().getDrawable(R.drawable.toggle_on);
                	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToggleLive.setCompoundDrawables(null , null, drawable, null);
                    Toast.makeText(UserCenterActivity.this,"已打开自动开启直播",Toast.LENGTH_LONG).show();
                }else{
                	Drawable drawable = getResources().getDrawable(R.drawable.toggle_off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToggleLive.setCompoundDrawables(null , null, drawable, null);
                    Toast.makeText(UserCenterActivity.this,"已关闭自动开启直播",Toast.LENGTH_LONG).show();
                }
                editor.commit();  
            }
        });
        
        
        mToggleUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same toggle steps again for the "updown" key; all three toggles write
                // to the same preferences file.
                SharedPreferences sp = getSharedPreferences("iptv", Activity.MODE_PRIVATE);
                boolean open = sp.getBoolean("updown", false);    
                SharedPreferences.Editor editor = sp.edit();    
                editor.putBoolean("updown", !open);
                if(!open){
                	Drawable drawable = getResources().getDrawable(R.drawable.toggle_on);
                	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToggleUpDown.setCompoundDrawables(null , null, drawable, null);
                    Toast.makeText(UserCenterActivity.this,"已打开上下反转",Toast.LENGTH_LONG).show();
                }else{
                	Drawable drawable = getResources().getDrawable(R.drawable.toggle_off);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mToggleUpDown.setCompoundDrawables(null , null, drawable, null);
                    Toast.makeText(UserCenterActivity.this,"已关闭上下反转",Toast.LENGTH_LONG).show();
                }
                editor.commit();  
            }
        });
    }  
    
    @Override
    protected void onResume() {
    	// Runs after onCreate and again each time the screen returns to the foreground. It redraws
    	// all three toggle icons from the stored flags, so they match the saved state even on
    	// first display, when no click has set them.
    	super.onResume();
    	//初始化按键默认状态
    	SharedPreferences sp = getSharedPreferences("iptv", Activity.MODE_PRIVATE);
        // The defaults of false match the ones the click listeners use, so the icon shown here and
        // the value the next click negates always agree.
        boolean open = sp.getBoolean("bootstart", false);
        boolean autolive = sp.getBoolean("autolive", false);
        boolean updown = sp.getBoolean("updown", false);
        if(open){
        	Drawable drawable = getResources().getDrawable(R.drawable.toggle_on);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToggleBootStart.setCompoundDrawables(null , null, drawable, null);
        }else{
        	Drawable drawable = getResources().getDrawable(R.drawable.toggle_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToggleBootStart.setCompoundDrawables(null , null, drawable, null);
        }
        // Each block chooses toggle_on or toggle_off for its button and sets bounds before placing
        // the icon on the right, the same way the click listeners do.
        if(autolive){
        	Drawable drawable = getResources().getDrawable(R.drawable.toggle_on);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToggleLive.setCompoundDrawables(null , null, drawable, null);
        }else{
        	Drawable drawable = getResources().getDrawable(R.drawable.toggle_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToggleLive.setCompoundDrawables(null , null, drawable, null);
        }
        if(updown){
        	Drawable drawable = getResources().getDrawable(R.drawable.toggle_on);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToggleUpDown.setCompoundDrawables(null , null, drawable, null);
        }else{
        	Drawable drawable = getResources().getDrawable(R.drawable.toggle_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mToggleUpDown.setCompoundDrawables(null , null, drawable, null);
        }
    }
}
