/*
 * Drives LiveActivity with key events against answered login, channel-group and ad requests, and
 * checks which channel's name, number and stream end up playing. Every MediaPlayer the app creates
 * is recorded, so the last one is the player in use; the main looper is idled by hand, so menu
 * hiding and ad timing are checked in whole seconds of looper time. The saved stream is channel 1
 * unless a test saves another.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private String host;
    private SharedPreferences prefs;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = "http://" + Served.start();
        // Every stream reports ten minutes of length and no prepare delay, so playback starts as
        // soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("iptv", 0);
        // A saved host, user and stream let the screen start playing before any request returns.
        prefs.edit().putString("host", host).putString("username", "u").putString("liveurl", url(1)).commit();
        Served.answer("userlogin", "{\"code\":\"0\",\"token\":\"t1\"}");
        // Two groups: News with channels 1 and 2, Film with channel 3, so numbers 1 to 3 exist and
        // zapping wraps within them.
        Served.answer("livechannels", "[{\"id\":\"1\",\"name\":\"News\",\"channels\":[" + channel(1, "One")
                + "," + channel(2, "Two") + "]},{\"id\":\"2\",\"name\":\"Film\",\"channels\":[" + channel(3, "Three") + "]}]");
        Served.answer("ads", "{\"captionad\":{\"total\":0}}");
    }

    private String channel(int number, String name) {
        return "{\"id\":\"" + number + "\",\"channel\":\"" + name + "\",\"groups\":\"1\",\"url\":\"" + url(number) + "\"}";
    }

    private String url(int number) {
        return host + "/live/" + number + ".m3u8";
    }

    /** Opens live TV, which starts on the saved stream and then logs in and loads the channel groups. */
    private LiveActivity live() throws Exception {
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        GridView groups = activity.findViewById(R.id.ry_live_item);
        Served.until(() -> groups.getAdapter().getCount() == 2);
        return activity;
    }

    private static void keys(LiveActivity activity, int... codes) {
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Each code sends a down and an up; the idle then runs whatever the keys posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The channel number and name the banner shows, and the channel whose stream plays. */
    private void assertOn(LiveActivity activity, int number, String name) {
        // The expected number is padded to three digits only for one-digit numbers: 3 gives 003.
        assertEquals("00" + number, ((TextView) activity.findViewById(R.id.tv_live_number)).getText().toString());
        assertEquals(name, ((TextView) activity.findViewById(R.id.tv_live_name)).getText().toString());
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The newest player must be on that channel's URL and playing, not just prepared.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url(number))), player.getDataSource());
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void menuListsTheGroupsAndAChannelPlaysWhenChosen() throws Exception {
        LiveActivity activity = live();
        // Before any choice the banner shows the name CCTV-1 with channel 1's saved stream.
        assertOn(activity, 1, "CCTV-1");
        GridView groups = activity.findViewById(R.id.ry_live_item);
        // Three seconds on, the group menu has hidden itself; the centre key brings it back.
        idle(3);
        assertEquals(View.GONE, groups.getVisibility());
        keys(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, groups.getVisibility());
        TextView film = groups.getChildAt(1).findViewById(R.id.tv_live_title);
        assertEquals("Film", film.getText().toString());
        // Focusing a group, not clicking it, fills the channel grid with that group's channels.
        film.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        GridView channels = activity.findViewById(R.id.ry_sub_item);
        TextView three = channels.getChildAt(0).findViewById(R.id.tv_live_title);
        assertEquals("Three", three.getText().toString());
        three.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOn(activity, 3, "Three");
        // The chosen channel's URL is saved as the stream to start on next time.
        assertEquals(url(3), prefs.getString("liveurl", ""));
    }

    @Test
    public void typedNumberPlaysThatChannel() throws Exception {
        LiveActivity activity = live();
        keys(activity, KeyEvent.KEYCODE_2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_number_channel)).getText().toString());
        keys(activity, KeyEvent.KEYCODE_ENTER);
        assertOn(activity, 2, "Two");
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_number_channel)).getText().toString());
    }

    @Test
    public void upAndDownZapFollowingTheUpdownSetting() throws Exception {
        // Starts on channel 2 so both zap directions have a neighbour.
        prefs.edit().putString("liveurl", url(2)).putString("channelNumber", "2").putString("channelName", "Two").commit();
        LiveActivity activity = live();
        idle(3);
        keys(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertOn(activity, 3, "Three");
        keys(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertOn(activity, 2, "Two");
        // With updown set the keys swap: down now goes to the lower number and up to the higher.
        prefs.edit().putBoolean("updown", true).commit();
        keys(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertOn(activity, 1, "One");
        keys(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertOn(activity, 2, "Two");
    }

    @Test
    public void captionAdsShowInTurnForTheirTimesThenHide() throws Exception {
        // Hello shows 2 times every 5 s, 10 s in all; World shows 3 times every 2 s, 6 s in all;
        // then the line hides.
        Served.answer("ads", "{\"captionad\":{\"total\":2,\"items\":[{\"playtimes\":2,\"content\":\"Hello\",\"interval\":5},"
                + "{\"playtimes\":3,\"content\":\"World\",\"interval\":2}]}}");
        LiveActivity activity = live();
        TextView caption = activity.findViewById(R.id.tv_captional_ad);
        Served.until(() -> "Hello".contentEquals(caption.getText()));
        // Nine seconds into Hello it still shows; at 10 s World takes over.
        idle(9);
        assertEquals("Hello", caption.getText().toString());
        idle(1);
        assertEquals("World", caption.getText().toString());
        // World is still up at 5 s and gone at 6 s.
        idle(5);
        assertEquals(View.VISIBLE, caption.getVisibility());
        idle(1);
        assertEquals(View.GONE, caption.getVisibility());
    }

    @Test
    public void numberEntryRefusesBadNumbersAndZappingWrapsAround() throws Exception {
        LiveActivity activity = live();
        TextView number = activity.findViewById(R.id.tv_number_channel);
        // No channel number starts with 0, so the digit is refused with a toast and not shown.
        keys(activity, KeyEvent.KEYCODE_0);
        assertEquals("暂无以0开头的频道", ShadowToast.getTextOfLatestToast());
        assertEquals("", number.getText().toString());
        keys(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0);
        assertEquals("10", number.getText().toString());
        // Channel 10 does not exist, so a toast shows and the box is cleared.
        keys(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals("暂无当前频道", ShadowToast.getTextOfLatestToast());
        assertEquals("", number.getText().toString());
        keys(activity, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_ENTER);
        // Channel 4 does not exist either, and the banner and stream stay on the starting channel.
        assertOn(activity, 1, "CCTV-1");
        keys(activity, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_ENTER);
        assertOn(activity, 3, "Three");

        idle(3);
        // After the menu hides, down from channel 3 wraps to 1 and up from 1 wraps back to 3.
        keys(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertOn(activity, 1, "One");
        keys(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertOn(activity, 3, "Three");
    }

    @Test
    public void channelChosenWithEnterOpensOnceAndAStreamErrorRetriesIt() throws Exception {
        LiveActivity activity = live();
        idle(3);
        keys(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        GridView groups = activity.findViewById(R.id.ry_live_item);
        groups.getChildAt(1).findViewById(R.id.tv_live_title).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        GridView channels = activity.findViewById(R.id.ry_sub_item);
        channels.getChildAt(0).findViewById(R.id.tv_live_title).requestFocus();
        // Counting players before Enter proves that one Enter opens exactly one stream.
        int opened = players.size();
        keys(activity, KeyEvent.KEYCODE_ENTER);
        assertEquals(opened + 1, players.size());
        assertOn(activity, 3, "Three");
        // A stream error with what 1 ends with the same channel playing again on the newest
        // player.
        players.get(players.size() - 1).invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertOn(activity, 3, "Three");
    }
}
