/*
 * Builds a confirm dialog from a layout and two button ids given at construction, covering the
 * whole window with a panel colour and no dimming. The layout is set and the buttons are looked up
 * in onCreate, when the dialog is first created. The confirm action lives in the one field
 * mOnSure, which each listener setter replaces, so the last setter called decides what confirm
 * does; cancel only closes the dialog.
 */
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
 * Other confirm dialogs (ExitDialog) reuse it with their own layout and buttons.
 */
public class GlobalDialog extends AlertDialog {

    /**
     * Resource ids of the layout and of its confirm and cancel buttons; both buttons must be in
     * that layout, since initView looks them up there.
     */
    private final int mLayoutId;
    private final int mSureId;
    private final int mCancelId;
    /**
     * Run after the confirm button closes the dialog. It must be set before the dialog is shown.
     */
    protected Runnable mOnSure;

    public GlobalDialog(Context context) {
        this(context, R.layout.dialog_global, R.id.bt_global_play, R.id.bt_global_cancel);
    }

    protected GlobalDialog(Context context, int layoutId, int sureId, int cancelId) {
        super(context, R.style.Theme_Dialog_Exit_App_Translucent_NoTitle);
        mLayoutId = layoutId;
        mSureId = sureId;
        mCancelId = cancelId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content has to be set before initView, because its findViewById calls search this
        // layout.
        setContentView(mLayoutId);
        initWindow();
        initView();
    }

    private void initView() {
        Button btnSure = (Button) findViewById(mSureId);
        Button btnCancel = (Button) findViewById(mCancelId);

        // Confirm starts with focus, so a key press made without moving focus picks it.
        btnSure.requestFocus();
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mOnSure.run();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnItemPlayListener(final OnItemPlayListener playListener) {
        mOnSure = new Runnable() {
            @Override
            public void run() {
                playListener.onPlay();
            }
        };
    }

    private void initWindow() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // No dimming behind the dialog; the background colour set below covers the screen instead.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.player_panel_background_color);
    }

    public interface OnItemPlayListener {
        public void onPlay();
    }
}
