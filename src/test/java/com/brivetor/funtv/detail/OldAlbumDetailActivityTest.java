/*
 * Checks the older album detail screen end to end. It fetches the album and related titles from
 * the local server and shows score, year, type and summary, each in its own format. For a category
 * 2 album it shows the episode-list button. Opening a related title starts a new detail screen
 * while this one finishes.
 */
package com.brivetor.funtv.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.Served;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldAlbumDetailActivityTest {

    @Test
    public void showsTheAlbumAndARelatedTitleOpensItsOwnDetail() throws Exception {
        Served.start();
        Served.answer("vodinfo", "{\"code\":\"0\",\"name\":\"Moon\",\"rank\":\"8.5\",\"year\":\"2010\",\"region\":\"HK\","
                + "\"tags\":\"Drama\",\"abstract\":\"About the moon\",\"poster\":\"/p.png\",\"category\":\"2\"}");
        // The second related title has no poster, and the list must still show it.
        Served.answer("relatedvods", "[{\"id\":\"8\",\"name\":\"Sun\",\"poster\":\"/s.png\"},"
                + "{\"id\":\"9\",\"name\":\"Star\"}]");
        OldAlbumDetailActivity activity = Robolectric.buildActivity(OldAlbumDetailActivity.class,
                new Intent().putExtra("vodid", "7")).setup().get();
        RecyclerView related = activity.findViewById(R.id.ry_recommend_list);
        // The album and the two related rows load asynchronously; the wait covers both before any
        // assertion.
        Served.until(() -> "Moon".contentEquals(text(activity, R.id.tv_album_name)) && related.getChildCount() == 2);
        assertTrue(Served.ASKED.contains("/api/app/2.0/vodinfo?token=t1&vodid=7"));
        // The score is shown bare, while year, type and summary each get a prefix.
        assertEquals("8.5", text(activity, R.id.tv_score));
        assertEquals("上映: 2010/HK", text(activity, R.id.tv_desc_year));
        assertEquals("类型: Drama", text(activity, R.id.tv_desc_type));
        assertEquals("简介: About the moon", text(activity, R.id.tv_desc_info));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_select_episodelist).getVisibility());
        assertEquals("Star", ((TextView) related.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        related.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("vodid"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns a String, so the assertions compare with equals rather than contentEquals.
     */
    private static String text(OldAlbumDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
