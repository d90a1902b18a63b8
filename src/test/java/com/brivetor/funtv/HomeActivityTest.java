/*
 * Checks the home screen: its four tiles each start their own activity, the index answer fills one
 * tile per item with its section title, a tile opens its item's detail, and the autolive
 * preference starts live TV as soon as the screen is created.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivetor.funtv.detail.NewAlbumDetailActivity;
import com.brivetor.funtv.lastupdate.LastActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Served.start();
    }

    /**
     * Takes the next started activity, so calling it once per click checks each click in turn.
     */
    private static String opened(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without autolive, creating the screen starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        int[] tiles = {R.id.tv_home_vod, R.id.tv_home_live, R.id.tv_home_last, R.id.tv_home_user};
        Class<?>[] screens = {VodActivity.class, LiveActivity.class, LastActivity.class, UserCenterActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }
    }

    @Test
    public void indexShowsAndAnItemOpensItsDetail() throws Exception {
        // Two sections of two and one items flatten to three tiles; only item 7 has a poster, on
        // the served address.
        Served.answer("indexmanage", "{\"data\":[{\"title\":\"电影\",\"items\":[{\"id\":\"7\",\"title\":\"远景号\","
                + "\"poster\":\"http://" + server + "/p/7.png\"},{\"id\":\"8\",\"title\":\"B\"}]},"
                + "{\"title\":\"剧集\",\"items\":[{\"id\":\"9\",\"title\":\"C\"}]}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup index = home.findViewById(R.id.ll_home_index);
        // The image check waits until the first tile no longer shows the default icon, that is
        // until the poster has been loaded.
        Served.until(() -> index.getChildCount() == 3 && shadowOf(((ImageView) index.getChildAt(0)
                .findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId() != R.drawable.icon_v_default);
        // The index request must go to indexmanage with token t1 as its first parameter.
        assertTrue(Served.ASKED.stream().anyMatch(path -> path.startsWith("/api/app/2.0/indexmanage?token=t1&")));
        assertEquals("远景号", ((TextView) index.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("电影", ((TextView) index.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        // The desc line holds the section title, so tile 2, the second section's lone item, shows
        // that section's name.
        assertEquals("剧集", ((TextView) index.getChildAt(2).findViewById(R.id.tv_desc)).getText().toString());
        index.getChildAt(2).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewAlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
        // vodid carries the clicked item's id, 9.
        assertEquals("9", detail.getStringExtra("vodid"));
    }

    @Test
    public void autoliveOpensLiveAtOnce() {
        // commit writes at once, so the flag is set before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("iptv", Context.MODE_PRIVATE)
                .edit().putBoolean("autolive", true).commit();
        assertEquals(LiveActivity.class.getName(), opened(Robolectric.buildActivity(HomeActivity.class).setup().get()));
    }
}
