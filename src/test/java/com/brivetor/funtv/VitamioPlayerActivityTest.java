/*
 * Starts the player screen through its static activityStart helper and checks it with
 * Robolectric's fake MediaPlayer. The screen must play the given address under the album name,
 * pause on DPAD_CENTER and skip forward on DPAD_RIGHT. After a playback error it must reload
 * itself without showing a dialog.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivetor.funtv.detail.AlbumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VitamioPlayerActivityTest {

    @Test
    public void playsTheGivenAddressUnderItsNameAndSeeks() throws Exception {
        String url = "http://" + Served.start() + "/movie.mp4";
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 600000 ms duration with no preparation delay, so playback
        // can start as soon as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Collects each shadow as it is created, so the last entry is the newest player and the
        // list size shows whether another one was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Application app = RuntimeEnvironment.getApplication();
        AlbumInfo album = new AlbumInfo();
        album.setName("Movie");
        Activity from = Robolectric.buildActivity(Activity.class).create().get();
        VitamioPlayerActivity.activityStart(from, url, album);

        // The intent that activityStart fired from the plain host activity is fed back in, keeping
        // its URL and album extras.
        VitamioPlayerActivity activity = Robolectric.buildActivity(VitamioPlayerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Idling runs the queued prepare and start callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        assertEquals("Movie", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(player.isReallyPlaying());
        // Seeking is measured from the paused position: if at is 5000, DPAD_RIGHT must leave the
        // raw position at 25000.
        int at = player.getCurrentPositionRaw();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at + 20000, player.getCurrentPositionRaw());

        // The screen loads a failed stream again itself, and the view adds no error dialog of its own.
        int made = players.size();
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Exactly one new player, created for the reload.
        assertEquals(made + 1, players.size());
    }
}
