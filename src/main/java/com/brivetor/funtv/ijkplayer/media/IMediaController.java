/*
 * Declares what a playback control overlay must offer a player: show, with or without a timeout,
 * hide, enable, anchor to a view and bind a MediaPlayerControl.
 */
package com.brivetor.funtv.ijkplayer.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    public void hide();
    public void setEnabled(boolean enabled);
    public boolean isShowing();
    public void setAnchorView(View view);
    public void setMediaPlayer(MediaController.MediaPlayerControl player);
    public void show(int timeout);
    public void show();
    public void showOnce(View view);
}
