/*
 * Checks the search screen's keypad, result list and input rules against the test server. Each
 * test answers "vodlist" before the activity is built, because the screen queries the server as
 * soon as it opens. Each keypad key opens a popup of three letters and a digit. A picked letter
 * goes into the input, and each change of the input sends a new vodlist query. Served.ASKED
 * records those queries, so a test can wait until a given keyword has reached the server before
 * checking the list, its title and the empty-result text.
 */
package com.brivetor.funtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetor.funtv.detail.NewAlbumDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * FOUND gives two rows, "Sun" with id 8 and "Star" with id 9; NOTHING gives an empty item
     * array.
     */
    private static final String FOUND = "{\"total\":\"2\",\"items\":[{\"id\":\"8\",\"name\":\"Sun\",\"poster\":\"/s.png\"},"
            + "{\"id\":\"9\",\"name\":\"Star\",\"poster\":\"/t.png\"}]}";
    private static final String NOTHING = "{\"total\":\"0\",\"items\":[]}";
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing ASKED here means a query left over from an earlier test cannot satisfy
        // searched.
        Served.start();
    }

    private void open(String answer) {
        // Answered before the build because the first query goes out while the screen opens.
        Served.answer("vodlist", answer);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Presses a keypad key and picks the letter at index in the popup it opens. */
    private GridView type(int key, int popup, int index) throws Exception {
        activity.findViewById(key).performClick();
        GridView letters = activity.findViewById(popup);
        // The popup fills asynchronously; four children are its three letters plus the key's
        // digit.
        Served.until(() -> letters.getChildCount() == 4);
        letters.performItemClick(letters.getChildAt(index), index, index);
        return letters;
    }

    private String input() {
        return ((EditText) activity.findViewById(R.id.et_search_text)).getText().toString();
    }

    private void searched(String keywords) throws Exception {
        // Paths in ASKED have doubled slashes collapsed, so this exact string matches however the
        // app joins the URL.
        Served.until(() -> Served.ASKED.contains("/api/app/2.0/vodlist?keywords=" + keywords));
    }

    @Test
    public void aKeyOpensItsLettersAndThePickedOneIsSearched() throws Exception {
        open(FOUND);
        activity.findViewById(R.id.tv_keyboard_3).performClick();
        GridView letters = activity.findViewById(R.id.popupLayout_gv3);
        assertEquals(View.VISIBLE, letters.getVisibility());
        // The opened popup takes the key's place, and picking a letter puts the key back.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_keyboard_3).getVisibility());
        Served.until(() -> letters.getChildCount() == 4);
        String shown = "";
        for (int i = 0; i < 4; i++) {
            shown += ((TextView) letters.getChildAt(i).findViewById(R.id.popupitem_name)).getText();
        }
        assertEquals("GHI3", shown);
        // Index 1 of "GHI3" is H, which becomes the whole input and the searched keyword.
        letters.performItemClick(letters.getChildAt(1), 1, 1);
        assertEquals("H", input());
        assertEquals(View.GONE, letters.getVisibility());
        assertTrue(activity.findViewById(R.id.tv_keyboard_3).isShown());
        searched("H");
    }

    @Test
    public void deleteDropsTheLastLetterAndClearEmptiesTheInput() throws Exception {
        open(FOUND);
        // Key 1 at index 0 gives A and key 2 at index 1 gives E; key 9 at index 2 later gives Z.
        type(R.id.tv_keyboard_1, R.id.popupLayout_gv1, 0);
        type(R.id.tv_keyboard_2, R.id.popupLayout_gv2, 1);
        assertEquals("AE", input());
        activity.findViewById(R.id.bt_delete).performClick();
        assertEquals("A", input());
        type(R.id.tv_keyboard_9, R.id.popupLayout_gv9, 2);
        assertEquals("AZ", input());
        searched("AZ");
        activity.findViewById(R.id.bt_clear).performClick();
        assertEquals("", input());
        // Clearing the input also sends a query, one with no keyword.
        searched("");
        // Delete on an empty input leaves it empty instead of failing.
        activity.findViewById(R.id.bt_delete).performClick();
        assertEquals("", input());
    }

    @Test
    public void theHotListShowsAndARowOpensItsDetail() throws Exception {
        open(FOUND);
        // Without any typing, opening the screen queries with the keyword "YJ" and shows the
        // heading the assertion expects.
        searched("YJ");
        ListView list = activity.findViewById(R.id.lv_search);
        Served.until(() -> list.getChildCount() == 2);
        assertEquals("热门搜索", ((TextView) activity.findViewById(R.id.tv_search_title)).getText().toString());
        assertEquals("Star", ((TextView) list.getChildAt(1).findViewById(R.id.tv_search_result_item)).getText().toString());
        // Row 1 is "Star", so the detail intent must carry its id, "9".
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("vodid"));
    }

    @Test
    public void aNewResultReachesTheListOnlyWithItsUpdate() throws Exception {
        open(FOUND);
        ListView list = activity.findViewById(R.id.lv_search);
        Served.until(() -> list.getChildCount() == 2);
        Served.answer("vodlist", "{\"total\":\"1\",\"items\":[{\"id\":\"7\",\"name\":\"Moon\",\"poster\":\"/m.png\"}]}");
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("M");
        // The UI thread stands still until the answer posts to it; till then the list keeps what it showed.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s without idling the main looper, stopping as soon as a task is posted
        // to it or the list's count changes.
        while (main.isIdle() && list.getCount() == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // This holds only if the adapter's data did not change behind the list before the update
        // posted to the main looper ran.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Once the looper runs the posted update, the single "Moon" row appears.
        Served.until(() -> list.getChildCount() == 1);
    }

    @Test
    public void anEmptyResultShowsItsTextUntilSomethingIsFound() throws Exception {
        open(NOTHING);
        View empty = activity.findViewById(R.id.tv_empty_text);
        Served.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_search_title).getVisibility());
        Served.answer("vodlist", FOUND);
        // Typing sends a new query, which now answers FOUND, so the empty text must give way to
        // the list.
        type(R.id.tv_keyboard_6, R.id.popupLayout_gv6, 0);
        ListView list = activity.findViewById(R.id.lv_search);
        Served.until(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_search_title).getVisibility());
    }

    @Test
    public void backClosesAnOpenKeyBeforeLeaving() throws Exception {
        open(FOUND);
        activity.findViewById(R.id.tv_keyboard_5).performClick();
        // The first back only closes key 5's popup; the second finishes the activity.
        back();
        assertEquals(View.GONE, activity.findViewById(R.id.popupLayout_gv5).getVisibility());
        assertTrue(activity.findViewById(R.id.tv_keyboard_5).isShown());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theInputStopsAtTenLetters() throws Exception {
        open(FOUND);
        // Eleven picks: the eleventh is refused with a toast, leaving ten letters.
        for (int i = 0; i < 11; i++) {
            type(R.id.tv_keyboard_1, R.id.popupLayout_gv1, 0);
        }
        assertEquals("AAAAAAAAAA", input());
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
    }

    private void back() {
        // Sends both halves of a back press so the activity receives a complete key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
