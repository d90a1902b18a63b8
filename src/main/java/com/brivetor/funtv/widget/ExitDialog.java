package com.brivetor.funtv.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.brivetor.funtv.R;

/**
 * Full-screen dialog that asks whether to leave playback, with confirm and cancel buttons.
 */
public class ExitDialog extends AlertDialog {

    private OnItemExitListener mExitListener;

    public ExitDialog(Context context) {
        super(context, R.style.Theme_Dialog_Exit_App_Translucent_NoTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_exit);
        initWindow();
        initView();
    }

    private void initView() {
        Button btnSure = (Button) findViewById(R.id.bt_exit_sure);
        Button btnCancel = (Button) findViewById(R.id.bt_exit_cancel);

        // Focus starts on the confirm button, so key input reaches it first.
        btnSure.requestFocus();
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the dialog is shown.
                ExitDialog.this.dismiss();
                mExitListener.onExit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
            }
        });
    }

    public void setOnItemExitListener(OnItemExitListener exitListener) {
        mExitListener = exitListener;
    }

    private void initWindow() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.player_panel_background_color);
    }

    public interface OnItemExitListener {
        public void onExit();
    }
}
