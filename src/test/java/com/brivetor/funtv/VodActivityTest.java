/*
 * Checks the on-demand home screen against category lists served locally. Posters must load in the
 * order the server returns them. The five category tiles open DetailListActivity with a category's
 * id and name, and the last two tiles open history and search. Tiles with no category behind them
 * must start nothing. Each test builds the list with open, waits with Served.until for
 * asynchronous loads and presses tiles through press.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brivetor.funtv.detail.DetailListActivity;
import com.brivetor.funtv.history.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private String host;

    @Before
    public void setUp() throws Exception {
        host = "http://" + Served.start();
    }

    /**
     * Builds a JSON array of categories c0 to c(n-1), named n0 onward, each with poster
     * host/pN.png; for 2 it yields c0 and c1 only. The reply is registered before setup because
     * the activity asks for the list as it starts.
     */
    private VodActivity open(int categories) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < categories; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"c").append(i).append("\",\"name\":\"n").append(i)
                    .append("\",\"poster\":\"").append(host).append("/p").append(i).append(".png\"}");
        }
        Served.answer("vodcategories", json.append("]").toString());
        return Robolectric.buildActivity(VodActivity.class).setup().get();
    }

    /**
     * Focus followed by DPAD_CENTER mimics a remote; returns null when the press started no
     * activity.
     */
    private Intent press(VodActivity activity, int tile) {
        activity.findViewById(tile).requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void postersShowInServerOrder() throws Exception {
        VodActivity activity = open(5);
        int[] views = {R.id.iv_movie, R.id.iv_dianshiju, R.id.iv_cartoon, R.id.iv_variety, R.id.iv_meiju};
        // Image loading is asynchronous, so every view must hold a drawable before any tag is
        // compared.
        Served.until(() -> {
            for (int id : views) {
                if (((ImageView) activity.findViewById(id)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < 5; i++) {
            // The tag keeps the poster URL each view was given, so view i must carry poster i.
            assertEquals(host + "/p" + i + ".png", activity.findViewById(views[i]).getTag());
        }
    }

    @Test
    public void tilesOpenTheirCategoryHistoryAndSearch() throws Exception {
        VodActivity activity = open(5);
        Served.until(() -> ((ImageView) activity.findViewById(R.id.iv_meiju)).getTag() != null);
        int[] tiles = {R.id.view_1, R.id.view_2, R.id.view_3, R.id.view_4, R.id.view_5};
        // Tiles and posters are not in the same order: view_3 opens c4, view_4 opens c2 and view_5
        // opens c3.
        int[] index = {0, 1, 4, 2, 3};
        for (int i = 0; i < 5; i++) {
            Intent next = press(activity, tiles[i]);
            assertEquals(DetailListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("c" + index[i], next.getStringExtra("id"));
            assertEquals("n" + index[i], next.getStringExtra("name"));
        }
        assertEquals(HistoryActivity.class.getName(), press(activity, R.id.view_6).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), press(activity, R.id.view_7).getComponent().getClassName());
    }

    @Test
    public void fewerCategoriesShowTheirPostersAndTheRestOpenNothing() throws Exception {
        VodActivity activity = open(2);
        // With two categories only the first two poster views fill, and the remaining tags stay
        // null.
        Served.until(() -> ((ImageView) activity.findViewById(R.id.iv_dianshiju)).getDrawable() != null);
        assertEquals(host + "/p0.png", activity.findViewById(R.id.iv_movie).getTag());
        assertNull(activity.findViewById(R.id.iv_meiju).getTag());
        assertEquals("c1", press(activity, R.id.view_2).getStringExtra("id"));
        // view_3 maps to category index 4, which a two-item list lacks, so it starts nothing.
        assertNull(press(activity, R.id.view_3));
    }

    @Test
    public void categoryTilesOpenNothingWhenTheListFailed() throws Exception {
        VodActivity activity = Robolectric.buildActivity(VodActivity.class).setup().get();
        // No category reply is registered here; waiting for the first request ensures the fetch
        // was attempted before the tiles are pressed.
        Served.until(() -> !Served.ASKED.isEmpty());
        assertNull(press(activity, R.id.view_1));
        assertNull(press(activity, R.id.view_3));
    }
}
