/*
 * Shows a full-screen, undimmed message dialog whose title, content, type and time are captured at
 * construction and applied when the dialog is created. onCreate inflates the layout, sizes the
 * window, then binds views. Only type "1" fills the content text and hides the picture. The
 * confirm button closes the dialog and then calls the update listener, while the quit button only
 * closes it.
 */
package com.brivetor.funtv.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.funtv.R;

public class MessageDialog extends AlertDialog {
    

    private String mTitle;
    private String mContent;
    private String mPicUrl;
    private Context mContext;

    private OnUpdateClickListener mUpdateListener;
    private String mType;
    private String mTime;
    

    public MessageDialog(Context context, String title, String content, String picUrl,String type, String messageTime) {
        super(context, R.style.Theme_Dialog_Exit_App_Translucent_NoTitle);
        init(context, title, content, picUrl, type, messageTime);
    }

    private void init(Context context) {
        mContext = context;
        
        
    }

    /**
     * Only stores the values; nothing touches views here because the layout is not inflated until
     * onCreate.
     */
    private void init(Context context, String title, String content, String picUrl,String type, String messageTime) {
        mContext = context;
        mTitle = title;
        mContent = content;
        mPicUrl = picUrl;
        mType = type;
        mTime = messageTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, since initWindow styles the window and initView looks up
        // views that exist only after inflation.
        setContentView(R.layout.message_item);
        initWindow();
        initView();
    }


    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_message_title);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message_content);
        ImageView ivPicture = (ImageView) findViewById(R.id.iv_message_img);
        Button btnSure = (Button) findViewById(R.id.bt_message_sure);
        Button btnQuit = (Button) findViewById(R.id.bt_message_quit);
 
        tvTitle.setText(mTitle);
        // With a null or unmatched type the content text stays unset and the picture stays
        // visible.
        if(mType!=null){
            if(mType.equals("1")){    //文字消息
                tvMessage.setText(mContent);
                ivPicture.setVisibility(View.GONE);
            }else if(mType.equals("2")){
                
            }
        }
        
        
        // Focus starts on the confirm button, so a key press without navigation confirms.
        btnSure.requestFocus();
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
                // Runs after dismiss; the listener must already be set through
                // setOnUpdateClickListener, since it is called without a null check.
                mUpdateListener.update();
            }
        });

        btnQuit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MessageDialog.this.dismiss();

            }
        });

    }

    public void setOnUpdateClickListener(OnUpdateClickListener updateListener) {
        mUpdateListener = updateListener;
    }


    private void initWindow() {
        // Fills the whole screen rather than wrapping the dialog content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Zero removes the dim behind the dialog; the background colour below supplies the
        // backdrop instead.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.player_panel_background_color);
    }

    public interface OnUpdateClickListener {
        public void update();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }



}
