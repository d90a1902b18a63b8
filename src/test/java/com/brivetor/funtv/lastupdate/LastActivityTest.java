/*
 * Robolectric tests of LastActivity. Each test sets the JSON body for "lastupdate" with
 * Served.answer before building the activity, so the activity's request gets that body. Rows and
 * the tip are not present right after setup, so each test waits with Served.until for the expected
 * state before asserting.
 */
package com.brivetor.funtv.lastupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.Served;
import com.brivetor.funtv.detail.NewAlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastActivityTest {
    @Before
    public void setUp() throws Exception {
        Served.start();
    }

    /**
     * Only id, name, totalsize and year vary. Category is always "2" and region always 大陆, which
     * the year/region label expects.
     */
    private static String album(String id, String name, String size, String year) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"actor\":\"x\",\"totalsize\":\"" + size
                + "\",\"tags\":\"t\",\"category\":\"2\",\"year\":\"" + year + "\",\"region\":\"大陆\"}";
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUpdatesAndOpensTheDetail() throws Exception {
        // totalsize 24 is expected to show as an update count. totalsize 1 is expected to show
        // year and region instead, as 上映: 2010/大陆.
        Served.answer("lastupdate", "[" + album("12345", "剧", "24", "2017") + ","
                + album("7", "片", "1", "2010") + "]");
        LastActivity activity = Robolectric.buildActivity(LastActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ry_movie_detail_list);
        // Waits for both rows, since the answer arrives after setup returns.
        Served.until(() -> list.getChildCount() == 2);
        assertEquals("剧", text(list, 0, R.id.tv_title));
        assertEquals("更新至24集", text(list, 0, R.id.tv_desc));
        assertEquals("片", text(list, 1, R.id.tv_title));
        assertEquals("上映: 2010/大陆", text(list, 1, R.id.tv_desc));
        // Tapping the first row should open the detail with that album's id as "vodid".
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12345", next.getStringExtra("vodid"));
    }

    @Test
    public void anEntryWithoutANumericIdIsLeftOut() throws Exception {
        // The entry with id "x" comes first, yet the only row expected is "7", so a non-numeric id
        // is dropped.
        Served.answer("lastupdate", "[" + album("x", "剧", "24", "2017") + "," + album("7", "片", "1", "2010") + "]");
        LastActivity activity = Robolectric.buildActivity(LastActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ry_movie_detail_list);
        Served.until(() -> list.getChildCount() == 1);
        assertEquals("片", text(list, 0, R.id.tv_title));
    }

    @Test
    public void noUpdatesShowTheTip() throws Exception {
        // An empty array should leave the list empty and show the no-update tip.
        Served.answer("lastupdate", "[]");
        LastActivity activity = Robolectric.buildActivity(LastActivity.class).setup().get();
        View tip = activity.findViewById(R.id.tv_tip_no_update);
        Served.until(() -> tip.getVisibility() == View.VISIBLE);
    }
}
