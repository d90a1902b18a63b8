package com.brivetor.funtv.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.brivetor.funtv.R;

/**
 * Full-screen dialog that offers to resume a title from history, with play and cancel buttons.
 */
public class GlobalDialog extends AlertDialog {

    private OnItemPlayListener mPlayListener;

    public GlobalDialog(Context context) {
        super(context, R.style.Theme_Dialog_Exit_App_Translucent_NoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_global);
        initWindow();
        initView();
    }

    private void initView() {
        Button btnPlay = (Button) findViewById(R.id.bt_global_play);
        Button btnCancel = (Button) findViewById(R.id.bt_global_cancel);

        // Focus starts on the play button, so key input reaches it first.
        btnPlay.requestFocus();
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the dialog is shown.
                GlobalDialog.this.dismiss();
                mPlayListener.onPlay();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalDialog.this.dismiss();
            }
        });
    }

    public void setOnItemPlayListener(OnItemPlayListener playListener) {
        mPlayListener = playListener;
    }

    private void initWindow() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.player_panel_background_color);
    }

    public interface OnItemPlayListener {
        public void onPlay();
    }
}
