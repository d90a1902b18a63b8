/*
 * Robolectric tests of HistoryActivity. Each test writes viewing records with HistoryDBHelper into
 * the application's database, then builds the activity and reads the rows of its RecyclerView. The
 * first test expects an empty-history tip, then one row per title with the newest viewing first,
 * and a tap that starts NewAlbumDetailActivity with the resume extras and finishes the history
 * screen. The second test pins how the episode label and the play time are formatted.
 */
package com.brivetor.funtv.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.Served;
import com.brivetor.funtv.detail.DetailInfo;
import com.brivetor.funtv.detail.NewAlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Static because the static helper watched() needs it; setUp sets it again before every test,
     * and posters are built from it.
     */
    private static String host;

    @Before
    public void setUp() throws Exception {
        host = "http://" + Served.start();
    }

    /**
     * playTime is in milliseconds: 65000 is expected to show as 01:05 in the second test.
     */
    private static void watched(String id, String videoNo, int episode, int playTime) {
        DetailInfo info = new DetailInfo();
        info.setId(id);
        info.setTitle("title " + id);
        info.setPoster(host + "/" + id + ".png");
        new HistoryDBHelper(RuntimeEnvironment.getApplication()).addHistory(info, videoNo, episode, playTime,
                "http://v/" + id + ".m3u8");
    }

    /**
     * getChildAt gives an attached child view, so this only reads rows that are already laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndOpensTheDetailToResume() {
        // Built before any record exists, so the no-history tip should be visible.
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_tip_no_history).getVisibility());
        watched("1", "3", 2, 90000);
        watched("2", "1", 0, 1000);
        // Repeats id 1 after id 2, so id 1 should come first with this call's values, checked by
        // the extras "4", 120000 and 3 below.
        watched("1", "4", 3, 120000);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ry_history_detail_list);
        // Three records but two rows: a repeated id is expected to replace its earlier entry.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("title 1", text(list, 0, R.id.tv_title));
        assertEquals("title 2", text(list, 1, R.id.tv_title));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("history", next.getStringExtra("from"));
        assertEquals("1", next.getStringExtra("vodid"));
        assertEquals("title 1", next.getStringExtra("name"));
        assertEquals(host + "/1.png", next.getStringExtra("poster"));
        assertEquals("http://v/1.m3u8", next.getStringExtra("url"));
        assertEquals("4", next.getStringExtra("videoNumberTitle"));
        assertEquals(120000, next.getIntExtra("lasttime", 0));
        assertEquals(3, next.getIntExtra("currentPos", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyTextAndTimeFormatting() {
        // Traces, newest first: 3725000 ms is 3725 s, shown as 1:02:05. 3599000 is 59:59, 330000
        // is 05:30, and 999 truncates to 00:00. The eight-digit number is expected as an issue
        // (期), shorter ones as episodes (集), and "" and "0" drop the label.
        watched("a", "", 0, 999);
        watched("b", "0", 0, 65000);
        watched("c", "12", 0, 330000);
        watched("d", "123", 0, 3599000);
        watched("e", "20170514", 0, 3725000);
        RecyclerView list = Robolectric.buildActivity(HistoryActivity.class).setup().get()
                .findViewById(R.id.ry_history_detail_list);
        // Listed in reverse insertion order, so row 0 is "e".
        String[] shown = {"观看到:第20170514期,1:02:05", "观看到:第123集,59:59", "观看到:第12集,05:30",
                "观看到:01:05", "观看到:00:00"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(list, i, R.id.tv_desc));
        }
    }
}
