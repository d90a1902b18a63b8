package com.brivetor.funtv.widget;

import android.content.Context;

import com.brivetor.funtv.R;

/**
 * Full-screen dialog that asks whether to leave playback, with confirm and cancel buttons.
 */
public class ExitDialog extends GlobalDialog {

    public ExitDialog(Context context) {
        super(context, R.layout.dialog_exit, R.id.bt_exit_sure, R.id.bt_exit_cancel);
    }

    public void setOnItemExitListener(final OnItemExitListener exitListener) {
        mOnSure = new Runnable() {
            @Override
            public void run() {
                exitListener.onExit();
            }
        };
    }

    public interface OnItemExitListener {
        public void onExit();
    }
}
