package com.brivetor.funtv.view;

import android.view.View;

/**
 * Told about seeks the user makes on a seek bar. Progress is in the bar's unit (milliseconds in
 * the players).
 */
public interface OnUserSeekListener {

    void onSeekBegin(View seekView, int progress);

    void onSeekEnd(View seekView, int progress);

    void onProgressChanged(View seekView, int progress);
}
