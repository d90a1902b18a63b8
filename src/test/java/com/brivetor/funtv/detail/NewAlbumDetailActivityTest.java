/*
 * Checks the album detail screen, which logs in again with the saved username and device MAC
 * address, fetches the album with the returned token, and fills its fields, episode grid and
 * related titles. setUp points the saved host at the local server and answers the login with token
 * tok. Each test then registers a vodinfo reply built by album and opens the screen with open,
 * which waits until the album name appears. The tests cover single-movie and series layouts,
 * episode order and count, related titles, resuming from history and a rejected vodinfo reply.
 */
package com.brivetor.funtv.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivetor.funtv.AppManager;
import com.brivetor.funtv.PlayActivity;
import com.brivetor.funtv.R;
import com.brivetor.funtv.Served;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumDetailActivityTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Served.start();
        // What LoginActivity saved for the account.
        RuntimeEnvironment.getApplication().getSharedPreferences("iptv", Context.MODE_PRIVATE).edit()
                .putString("username", "alice").putString("host", "http://" + server).commit();
        Served.answer("userlogin", "{\"code\":\"0\",\"token\":\"tok\"}");
    }

    /** A vodinfo answer; episodes are given newest first, as the server lists them. */
    private static String album(String category, String... episodes) {
        StringBuilder list = new StringBuilder();
        // Builds from the last episode down: for E1, E2, E3 the list is E3 (3.mp4), E2 (2.mp4), E1
        // (1.mp4), so episode k always owns k.mp4.
        for (int n = episodes.length; n >= 1; n--) {
            // A comma precedes every entry except the first one written, where n equals the
            // length.
            list.append(n < episodes.length ? "," : "").append("{\"title\":\"").append(episodes[n - 1])
                    .append("\",\"url\":\"http://v/").append(n).append(".mp4\"}");
        }
        // itemscount equals the number of episodes; the caller picks the category, 1 for a single
        // movie and 2 for a series in these tests.
        return "{\"code\":\"0\",\"name\":\"Moon\",\"rank\":\"8.5\",\"year\":\"2010\",\"region\":\"HK\","
                + "\"tags\":\"Drama\",\"abstract\":\"About the moon\",\"poster\":\"/p.png\",\"category\":\""
                + category + "\",\"actor\":\"Lee\",\"itemscount\":\"" + episodes.length + "\",\"vodlist\":[" + list + "]}";
    }

    private NewAlbumDetailActivity open(Intent intent) throws Exception {
        // vodid 7 is added to whatever extras the test supplied.
        NewAlbumDetailActivity activity = Robolectric.buildActivity(NewAlbumDetailActivity.class,
                intent.putExtra("vodid", "7")).setup().get();
        // The name is the field waited on, so once it reads Moon the reply has been applied.
        Served.until(() -> "Moon".contentEquals(text(activity, R.id.tv_album_name)));
        return activity;
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    @Test
    public void logsInAgainAndShowsTheAlbumsFields() throws Exception {
        Served.answer("vodinfo", album("1", "Moon"));
        NewAlbumDetailActivity activity = open(new Intent());
        // The login request carries the saved username and the device MAC address.
        assertTrue(Served.ASKED.contains("/api/app/2.0/userlogin?username=alice&mac_address=" + AppManager.getMacAddr()));
        assertTrue(Served.ASKED.contains("/api/app/2.0/vodinfo?token=tok&vodid=7"));
        // Year and region are combined as 2010/HK.
        assertEquals("上映: 2010/HK", text(activity, R.id.tv_album_time).toString());
        assertEquals("主演: Lee", text(activity, R.id.tv_album_actor).toString());
        assertEquals("类型: Drama", text(activity, R.id.tv_album_type).toString());
        assertEquals("评分: 8.5", text(activity, R.id.tv_album_score).toString());
        assertEquals("About the moon", text(activity, R.id.tv_album_detail_content).toString());
        // Category 1 hides the episode selector.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_select_video).getVisibility());
    }

    @Test
    public void anEpisodeOpensPlay() throws Exception {
        Served.answer("vodinfo", album("1", "Moon"));
        NewAlbumDetailActivity activity = open(new Intent());
        activity.findViewById(R.id.tv_play_movie).requestFocus();
        GridView grid = activity.findViewById(R.id.result_grid);
        // Focusing the play button fills the grid; its one child is the sole episode.
        Served.until(() -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v/1.mp4", play.getStringExtra("url"));
        assertEquals("Moon", play.getStringExtra("name"));
        // videoNo is the zero-based grid position given as a string.
        assertEquals("0", play.getStringExtra("videoNo"));
        assertEquals("7", play.getStringExtra("vodid"));
    }

    @Test
    public void episodesAreShownOldestFirstAndOpenTheirOwnUrl() throws Exception {
        Served.answer("vodinfo", album("2", "E1", "E2", "E3"));
        NewAlbumDetailActivity activity = open(new Intent());
        // Category 2 hides the single play button in favour of the episode selector.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_play_movie).getVisibility());
        activity.findViewById(R.id.tv_select_video).requestFocus();
        GridView grid = activity.findViewById(R.id.result_grid);
        Served.until(() -> grid.getChildCount() == 3);
        // The reversed server list must appear oldest first: child i shows E(i+1).
        for (int i = 0; i < 3; i++) {
            assertEquals("E" + (i + 1), ((TextView) grid.getChildAt(i).findViewById(R.id.album_play_grid_text))
                    .getText().toString());
        }
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        // Position 2 is E3, which owns 3.mp4.
        assertEquals("http://v/3.mp4", play.getStringExtra("url"));
        assertEquals("2", play.getStringExtra("videoNo"));
    }

    @Test
    public void aCountAboveTheEpisodeListShowsTheEpisodesThereAre() throws Exception {
        // itemscount is raised to 3 while only two episodes exist; the grid must size itself from
        // the list, not from the count.
        Served.answer("vodinfo", album("2", "E1", "E2").replace("\"itemscount\":\"2\"", "\"itemscount\":\"3\""));
        NewAlbumDetailActivity activity = open(new Intent());
        activity.findViewById(R.id.tv_select_video).requestFocus();
        GridView grid = activity.findViewById(R.id.result_grid);
        Served.until(() -> grid.getChildCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aRelatedTitleOpensItsOwnDetail() throws Exception {
        Served.answer("relatedvods", "[{\"id\":\"8\",\"name\":\"Sun\",\"poster\":\"/s.png\"},"
                + "{\"id\":\"9\",\"name\":\"Star\",\"poster\":\"/t.png\"}]");
        Served.answer("vodinfo", album("1", "Moon"));
        NewAlbumDetailActivity activity = open(new Intent());
        // Related titles are requested by vodid alone, without a token.
        assertTrue(Served.ASKED.contains("/api/app/2.0/relatedvods?vodid=7"));
        // The related answer comes in its own time; the panel is opened once it is in.
        Served.until(() -> ReflectionHelpers.<List<?>>getField(activity, "mDetailInfoList").size() == 2);
        activity.findViewById(R.id.tv_related_vods).requestFocus();
        RecyclerView related = activity.findViewById(R.id.ry_recommend_list);
        Served.until(() -> related.getChildCount() == 2);
        assertEquals("Star", ((TextView) related.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        related.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("vodid"));
        // Opening a related title finishes this screen instead of stacking on it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromHistoryItOffersToResumeWhereItStopped() throws Exception {
        Served.answer("vodinfo", album("2", "E1", "E2"));
        // History extras describe where playback stopped: episode E2 at position 1, 61000 ms in.
        NewAlbumDetailActivity activity = open(new Intent().putExtra("from", "history")
                .putExtra("url", "http://v/2.mp4").putExtra("name", "Moon").putExtra("poster", "/p.png")
                .putExtra("videoNumberTitle", "E2").putExtra("lasttime", 61000).putExtra("currentPos", 1));
        // The resume dialog must already be showing once open returns, because its play button is
        // pressed without any wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_global_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v/2.mp4", play.getStringExtra("url"));
        assertEquals("Moon", play.getStringExtra("name"));
        assertEquals("/p.png", play.getStringExtra("poster"));
        assertEquals("7", play.getStringExtra("vodid"));
        // videoNumberTitle is forwarded as lastEpisodeNo, and currentPos becomes the string
        // videoNo.
        assertEquals("E2", play.getStringExtra("lastEpisodeNo"));
        assertEquals(61000, play.getIntExtra("lasttime", 0));
        assertEquals("1", play.getStringExtra("videoNo"));
    }

    @Test
    public void aRefusedTokenLeavesTheScreenUnfilled() throws Exception {
        // A vodinfo reply whose code is not 0 and that carries no album fields.
        Served.answer("vodinfo", "{\"code\":\"105\"}");
        // Built directly rather than through open, which would wait for a name that never comes.
        NewAlbumDetailActivity activity = Robolectric.buildActivity(NewAlbumDetailActivity.class,
                new Intent().putExtra("vodid", "7")).setup().get();
        Served.until(() -> Served.ASKED.contains("/api/app/2.0/vodinfo?token=tok&vodid=7"));
        // There is no visible change to poll for, so the test sleeps briefly and then runs queued
        // main-thread work before checking that nothing was filled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(activity, R.id.tv_album_time).toString());
        // With no category applied, the selector is not hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_select_video).getVisibility());
    }
}
