/*
 * Exercises the player screen end to end against the local test server. setUp serves a login, a
 * three-episode album listed newest first and an empty pre-roll ad, and gives each episode URL a
 * fixed length through ShadowMediaPlayer. Every test reaches the player as a user would, through
 * the album detail grid. Playback is observed through the last ShadowMediaPlayer the create
 * listener recorded, waiting with Served.until for the expected source. Keys go straight to
 * dispatchKeyEvent and the main looper is idled after each, so seeking, pausing, the episode
 * panel, the exit dialog and history writes can be checked right after the key.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.history.History;
import com.brivetor.funtv.history.HistoryDBHelper;
import com.brivetor.funtv.view.TimedSeekBar;
import com.brivetor.funtv.widget.ExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private String host;
    /**
     * Every player the app creates, in creation order; the last entry is the one nowPlaying and
     * position read.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Served.start forgets earlier answers, so each test starts with only what setUp and the
        // test itself answer.
        host = "http://" + Served.start();
        // Episode 1 runs 200 s, episode 2 10 min, episode 3 2 h; anything else (the ad) 10 min.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                ds.equals(source(1)) ? 200000 : ds.equals(source(3)) ? 7200000 : 600000, 0));
        // Without this listener the tests have no handle on the app's players, and nowPlaying
        // would always report nothing playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Points the "host" preference at the test server.
        RuntimeEnvironment.getApplication().getSharedPreferences("iptv", 0).edit().putString("host", host).commit();
        // The token "t1" matches the one Served.start sets on AppManager.
        Served.answer("userlogin", "{\"code\":\"0\",\"token\":\"t1\"}");
        // The server lists the newest episode first.
        Served.answer("vodinfo", "{\"code\":\"0\",\"name\":\"Show\",\"itemscount\":\"3\",\"vodlist\":["
                + "{\"title\":\"3\",\"url\":\"" + url(3) + "\"},{\"title\":\"2\",\"url\":\"" + url(2) + "\"},"
                + "{\"title\":\"1\",\"url\":\"" + url(1) + "\"}]}");
        // A total of 0 means no pre-roll ad; a test that wants one answers "ads" again before
        // opening the player.
        Served.answer("ads", "{\"before_play\":{\"total\":0}}");
    }

    private String url(int episode) {
        return host + "/e" + episode + ".mp4";
    }

    private DataSource source(int episode) {
        // Built from the same URL each time so equals can match it against the player's data
        // source.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url(episode)));
    }

    /** Opens the album's detail screen, picks the episode in its grid and follows it to the player. */
    private ActivityController<PlayActivity> play(int episode) throws Exception {
        NewAlbumDetailActivity detail = Robolectric.buildActivity(NewAlbumDetailActivity.class,
                new Intent().putExtra("vodid", "7")).setup().get();
        TextView name = detail.findViewById(R.id.tv_album_name);
        // The detail screen loads the album asynchronously; waiting for its name means the grid
        // has items before one is clicked.
        Served.until(() -> "Show".contentEquals(name.getText()));
        detail.findViewById(R.id.tv_select_video).requestFocus();
        GridView grid = detail.findViewById(R.id.result_grid);
        // Grid positions follow episode numbers from zero, so episode 3 is clicked at position 2
        // even though the server lists it first.
        grid.performItemClick(null, episode - 1, episode - 1);
        // The player is built from the recorded intent, so it receives the album and episode the
        // detail screen chose.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    private PlayActivity playing(int episode) throws Exception {
        PlayActivity activity = play(episode).get();
        Served.until(() -> nowPlaying().equals(source(episode)));
        return activity;
    }

    /** Plays the episode for the given seconds, then pauses it with the OK key. */
    private ActivityController<PlayActivity> pausedAt(int episode, int seconds) throws Exception {
        ActivityController<PlayActivity> controller = play(episode);
        Served.until(() -> nowPlaying().equals(source(episode)));
        // idleFor moves the main looper's clock, so the video runs for about this many seconds
        // before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        key(controller.get(), KeyEvent.KEYCODE_DPAD_CENTER, 0);
        return controller;
    }

    private DataSource nowPlaying() {
        // With no player yet, or the last one stopped, this returns a source that matches no
        // episode, so a wait keeps looping.
        ShadowMediaPlayer player = players.isEmpty() ? null : players.get(players.size() - 1);
        return player != null && player.isReallyPlaying() ? player.getDataSource() : DataSource.toDataSource("");
    }

    private static void key(PlayActivity activity, int code, int repeat) {
        // The repeat count marks a held key: 0 is a fresh press and higher counts are what make
        // the seek steps grow.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
        // Idling runs whatever the activity posted in response, so the caller can assert on the
        // effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int progress(PlayActivity activity) {
        // The seek bar's progress is compared with the player's position to show that the bar and
        // the video agree.
        return ((TimedSeekBar) activity.findViewById(R.id.seekbar)).getProgress();
    }

    @Test
    public void adPlaysForItsCountdownThenTheEpisode() throws Exception {
        // Answers a pre-roll ad with a countdown of "3", so the ad should play for three seconds
        // before the episode.
        Served.answer("ads", "{\"before_play\":{\"total\":1,\"item\":{\"url\":\"" + host + "/ad.mp4\",\"countdown\":\"3\"}}}");
        PlayActivity activity = play(2).get();
        DataSource ad = DataSource.toDataSource(activity, Uri.parse(host + "/ad.mp4"));
        Served.until(() -> nowPlaying().equals(ad));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_flag).getVisibility());
        // Back during the ad must not raise the exit dialog.
        key(activity, KeyEvent.KEYCODE_BACK, 0);
        assertNull(ShadowDialog.getLatestDialog());
        // At 2900 ms the ad is still playing; the further 100 ms below reaches the three-second
        // countdown, after which episode 2 must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(ad, nowPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Served.until(() -> nowPlaying().equals(source(2)));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_flag).getVisibility());
        assertEquals("Show", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void seekKeysMoveTheVideo() throws Exception {
        PlayActivity activity = pausedAt(2, 1).get();
        assertFalse(players.get(players.size() - 1).isReallyPlaying());
        int at = position();
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        // Episode 2 runs 10 min, so a single right press moves 20 s, and both the bar and the
        // player show it; rewind then moves back the same 20 s.
        assertEquals(at + 20000, progress(activity));
        assertEquals(at + 20000, position());
        key(activity, KeyEvent.KEYCODE_MEDIA_REWIND, 0);
        assertEquals(at, position());
    }

    @Test
    public void episodePanelSwitchesTheEpisode() throws Exception {
        PlayActivity activity = playing(1);
        // MENU shows the episode panel; two right presses move from episode 1 to episode 3, and OK
        // plays it and hides the panel.
        key(activity, KeyEvent.KEYCODE_MENU, 0);
        View panel = activity.findViewById(R.id.rl_episode_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        assertEquals(View.GONE, panel.getVisibility());
        Served.until(() -> nowPlaying().equals(source(3)));
        // With the ad refused (every answer forgotten, so 404) the picked episode plays all the same.
        Served.start();
        key(activity, KeyEvent.KEYCODE_MENU, 0);
        // From episode 3 a left press selects episode 2.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        Served.until(() -> nowPlaying().equals(source(2)));
    }

    @Test
    public void comingBackContinuesTheEpisode() throws Exception {
        ActivityController<PlayActivity> controller = play(3);
        Served.until(() -> nowPlaying().equals(source(3)));
        int opened = players.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Leaving and returning creates a new player that resumes at or past the five seconds
        // already played.
        controller.pause().stop().restart().resume();
        Served.until(() -> nowPlaying().equals(source(3)));
        assertEquals(opened + 1, players.size());
        assertTrue(position() >= 5000);
        // The last episode, played again at its end, starts at 0; a picked episode is the one history keeps.
        players.get(opened).invokeCompletionListener();
        Served.until(() -> players.size() > opened + 1 && nowPlaying().equals(source(3)));
        assertTrue(position() < 5000);
        key(controller.get(), KeyEvent.KEYCODE_MENU, 0);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_LEFT, 0);
        key(controller.get(), KeyEvent.KEYCODE_DPAD_CENTER, 0);
        Served.until(() -> nowPlaying().equals(source(2)));
        // Pausing writes history, and the first entry must name episode 2, the one picked last.
        controller.pause();
        assertEquals("2", new HistoryDBHelper(controller.get()).getAllHistories().get(0).getVideoNo());
    }

    @Test
    public void lastEpisodePlaysAgainAtItsEnd() throws Exception {
        PlayActivity activity = playing(3);
        // The player asks for the album beside the ad, and takes its answer in place of the detail screen's list.
        Served.until(() -> ReflectionHelpers.getField(activity, "mEpisodeList") != NewAlbumDetailActivity.getVodEpisodeInfoList());
        // The wait compares counts so it sees the new player and not the one that just ended.
        int before = players.size();
        players.get(before - 1).invokeCompletionListener();
        Served.until(() -> players.size() > before && nowPlaying().equals(source(3)));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        PlayActivity activity = playing(2);
        // Back while playing opens an ExitDialog; its cancel button keeps the activity, and its
        // confirm button finishes it.
        key(activity, KeyEvent.KEYCODE_BACK, 0);
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_exit_cancel).performClick();
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK, 0);
        ((ExitDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bt_exit_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseWritesHistory() throws Exception {
        // Episode 2 paused about 1 s in; one right press adds 20 s before the pause writes
        // history.
        ActivityController<PlayActivity> controller = pausedAt(2, 1);
        int at = position();
        key(controller.get(), KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        controller.pause();
        History history = new HistoryDBHelper(controller.get()).getAllHistories().get(0);
        assertEquals("7", history.getDetailInfo().getId());
        assertEquals("Show", history.getDetailInfo().getTitle());
        assertEquals("2", history.getVideoNo());
        // Episode 2 sits at index 1 whether the list is read newest first or oldest first.
        assertEquals(1, history.getCurrentPosition());
        // The stored play time is the paused position plus the 20 s seek.
        assertEquals(at + 20000, history.getPlayTime());
        assertEquals(url(2), history.getVideoUrl());
    }

    @Test
    public void seekStepsGrowWhileHeldAndStayInBounds() throws Exception {
        // Under 5 min: 5 s a press, and a held key's 1% (2 s) is raised to 5 s. A seek before 0 or past the
        // end is dropped, not cut to the bound. Paused, so the clock does not move the video.
        PlayActivity shortOne = pausedAt(1, 3).get();
        int at = position();
        key(shortOne, KeyEvent.KEYCODE_DPAD_LEFT, 0);
        // About 3 s in, a 5 s step back would pass 0, so the seek is dropped and the bar keeps its
        // value.
        assertEquals(at, progress(shortOne));
        assertTrue(at > 0 && at < 5000);
        key(shortOne, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        // Repeat 1 marks a held key: 1% of 200 s is 2 s, raised to 5 s, so the two presses
        // together add 10 s.
        key(shortOne, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        assertEquals(at + 10000, position());
        key(shortOne, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        // Resumes, plays 184 s and pauses again, ending near 197 s; a 5 s step would pass the 200
        // s end, so it is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(184));
        key(shortOne, KeyEvent.KEYCODE_DPAD_CENTER, 0);
        at = position();
        key(shortOne, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        assertEquals(at, progress(shortOne));
        assertTrue(at > 195000);
        // 2 h: 20 s a press, then while held 1% (72 s) for four more seeks, 2% (144 s) for five, then 4% cut to 180 s.
        PlayActivity longOne = pausedAt(3, 0).get();
        at = position();
        // For 7,200,000 ms: repeat 0 moves 20 s, repeats 1–4 move 1% (72 s), repeats 5–9 move 2%
        // (144 s), and repeat 10's 4% (288 s) is cut to 180 s.
        int[] steps = {20000, 72000, 72000, 72000, 72000, 144000, 144000, 144000, 144000, 144000, 180000};
        for (int i = 0; i < steps.length; i++) {
            at += steps[i];
            key(longOne, KeyEvent.KEYCODE_DPAD_RIGHT, i);
            assertEquals(at, progress(longOne));
        }
    }

    private int position() {
        // Reads the position, in milliseconds, of the newest player.
        return players.get(players.size() - 1).getCurrentPositionRaw();
    }
}
