/*
 * Exercises the category listing screen against a local server: a side menu of tags, a grid filled
 * page by page, and a filter panel opened with MENU whose rows rewrite the listing query. Requests
 * are observed through Served.ASKED. fetched pulls the next request decoded, and focusTag and
 * click clear the log first, so each assertion sees only the request its own action caused. setUp
 * answers ten tags and a three-page listing of two items per page, then waits until the grid holds
 * all six. Every test therefore starts from a settled screen and overrides the vodlist reply
 * before acting.
 */
package com.brivetor.funtv.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivetor.funtv.R;
import com.brivetor.funtv.Served;
import com.brivetor.funtv.utils.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DetailListActivityTest {
    /**
     * Base query that every listing request starts with, for category id 12 from the intent.
     */
    private static final String LIST = "/api/app/2.0/vodlist?category=12";
    private DetailListActivity activity;

    @Before
    public void setUp() throws Exception {
        Served.start();
        // Ten tags give a menu of 12 rows: row 1 is 全部 and row r shows tag k(r-2).
        Served.answer("categorytags", "[\"k0\",\"k1\",\"k2\",\"k3\",\"k4\",\"k5\",\"k6\",\"k7\",\"k8\",\"k9\"]");
        answerItems("3", "{\"id\":\"v1\",\"name\":\"a\"},{\"id\":\"v2\",\"name\":\"b\"}");
        Intent intent = new Intent().putExtra("id", "12").putExtra("name", "电影");
        activity = Robolectric.buildActivity(DetailListActivity.class, intent).setup().get();
        // Waits for both the menu rows and the grid adapter, then idles 500 ms of main-looper time
        // so delayed work such as further page requests can run.
        Served.until(() -> menu().getChildCount() == 12 && grid().getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // pages is 3 and each page answers the same two items, so all pages loaded gives 6.
        Served.until(() -> grid().getAdapter().getItemCount() == 6);
    }

    private static void answerItems(String pages, String items) {
        // total feeds the count shown in the title bar, independent of how many items the pages
        // actually hold.
        Served.answer("vodlist", "{\"total\":\"4\",\"pages\":\"" + pages + "\",\"items\":[" + items + "]}");
    }

    private ListView menu() {
        return activity.findViewById(R.id.ry_menu_item);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.ry_detail_list);
    }

    /** Waits for the next listing request and returns it decoded. */
    private static String fetched() throws Exception {
        Served.until(() -> !Served.ASKED.isEmpty());
        // Decoding turns the URL-encoded Chinese filter values back into readable text; clearing
        // afterwards drops any later requests, so the next call waits for a fresh one.
        String path = URLDecoder.decode(Served.ASKED.remove(0), "UTF-8");
        Served.ASKED.clear();
        return path;
    }

    /**
     * Row index follows the menu layout, so row 3 selects k1 and row 1 selects 全部; the 500 ms idle
     * lets the focus-triggered reload fire.
     */
    private void focusTag(int row) throws Exception {
        Served.ASKED.clear();
        menu().getChildAt(row).findViewById(R.id.tv_live_title).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Clicks a button of the newest filter panel and returns the listing it asked for. */
    private String click(int id) throws Exception {
        ViewGroup panels = activity.findViewById(R.id.rl_filter_layout);
        Served.ASKED.clear();
        // A MENU press may add a panel, so the last child is the one currently shown.
        panels.getChildAt(panels.getChildCount() - 1).findViewById(id).performClick();
        return fetched();
    }

    @Test
    public void tagsAllPagesAndAnItemOpenTheDetail() throws Exception {
        assertEquals("全部", ((TextView) menu().getChildAt(1).findViewById(R.id.tv_live_title)).getText());
        assertEquals("k9", ((TextView) menu().getChildAt(11).findViewById(R.id.tv_live_title)).getText());
        ViewGroup titleBar = activity.findViewById(R.id.title_bar);
        // Shows the total of 4, not the 6 items loaded.
        assertEquals("共4部", ((TextView) titleBar.getChildAt(1)).getText());
        // The log is passed as the failure message; pages 2 and 3 must be among the four requests.
        assertEquals(Served.ASKED.toString(), 4, Served.ASKED.size());
        assertTrue(Served.ASKED.containsAll(Arrays.asList(LIST + "&order=new&page=2", LIST + "&order=new&page=3")));
        grid().getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewAlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        // The second grid child carries v2, which is passed on as vodid.
        assertEquals("v2", next.getStringExtra("vodid"));
    }

    @Test
    public void aTagRefetchesTheListingAndAnEmptyOneShowsTheTip() throws Exception {
        answerItems("1", "");
        focusTag(3);
        // A focused tag listing adds order=new; with one page and no items the empty tip must
        // appear.
        assertEquals(LIST + "&tag=k1&order=new", fetched());
        View tip = activity.findViewById(R.id.tv_tip_no_videos);
        Served.until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(0, grid().getAdapter().getItemCount());
        answerItems("1", "{\"id\":\"v3\",\"name\":\"c\"}");
        focusTag(1);
        // Row 1 (全部) drops the tag parameter but keeps order=new.
        assertEquals(LIST + "&order=new", fetched());
        Served.until(() -> tip.getVisibility() == View.GONE);
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void menuOpensThePanelAndEachRowFiltersTheListing() throws Exception {
        answerItems("1", "");
        key(KeyEvent.KEYCODE_MENU);
        View panel = activity.findViewById(R.id.rl_filter_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("k0", ((Button) panel.findViewById(R.id.bt_category_2)).getText());
        assertEquals("k9", ((Button) panel.findViewById(R.id.bt_category_11)).getText());
        // Panel queries carry no order=new until a sort button is chosen, and choices in different
        // rows accumulate in the query.
        assertEquals(LIST + "&region=香港", click(R.id.bt_area_3));
        assertEquals(LIST + "&region=香港&tag=k2", click(R.id.bt_category_4));
        assertEquals(LIST + "&region=香港&tag=k2&year=2016", click(R.id.bt_year_3));
        assertEquals(LIST + "&region=香港&tag=k2&year=2016&order=star", click(R.id.bt_sort_2));
    }

    @Test
    public void pagesOfAnEarlierListingAreNotAddedToANewOne() throws Exception {
        // Two pages for k1 leave a page-2 request pending after the first page shows.
        answerItems("2", "{\"id\":\"v3\",\"name\":\"c\"}");
        focusTag(3);
        Served.until(() -> grid().getAdapter().getItemCount() == 1);
        // k1's page 2 is still to be asked when a filter starts another listing
        answerItems("1", "{\"id\":\"v4\",\"name\":\"d\"}");
        key(KeyEvent.KEYCODE_MENU);
        click(R.id.bt_area_3);
        // Waiting for a single child titled d confirms the filtered listing replaced k1's item.
        Served.until(() -> grid().getChildCount() == 1
                && "d".contentEquals(((TextView) grid().getChildAt(0).findViewById(R.id.tv_title)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // k1's page 2 is asked now; wait until its answer has been handled
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "sClient");
        Served.until(() -> Served.ASKED.contains(LIST + "&tag=k1&order=new&page=2")
                && client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Had k1's page 2 been appended, its reply (now item d) would raise the count to 2.
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void withFewTagsThePanelShowsThoseThereAreAndOpensOnce() throws Exception {
        Served.answer("categorytags", "[\"k0\",\"k1\"]");
        answerItems("1", "");
        // No name extra here; two tags give a four-row menu.
        activity = Robolectric.buildActivity(DetailListActivity.class, new Intent().putExtra("id", "12")).setup().get();
        Served.until(() -> menu().getChildCount() == 4 && grid().getAdapter() != null);
        key(KeyEvent.KEYCODE_MENU);
        key(KeyEvent.KEYCODE_MENU);
        ViewGroup panels = activity.findViewById(R.id.rl_filter_layout);
        // The second MENU press must not stack another panel.
        assertEquals(1, panels.getChildCount());
        assertEquals(View.VISIBLE, panels.getVisibility());
        assertEquals("k1", ((Button) panels.findViewById(R.id.bt_category_3)).getText());
        assertEquals(View.VISIBLE, panels.findViewById(R.id.bt_category_3).getVisibility());
        // Category buttons beyond the available tags are hidden: with k0 and k1, button 3 shows k1
        // and button 4 is gone.
        assertEquals(View.GONE, panels.findViewById(R.id.bt_category_4).getVisibility());
        click(R.id.bt_category_2);
        // Choosing k1 after k0 replaces the tag rather than adding a second one.
        assertEquals(LIST + "&tag=k1", click(R.id.bt_category_3));
    }

    @Test
    public void filterUrlEditRules() throws Exception {
        answerItems("1", "");
        key(KeyEvent.KEYCODE_MENU);
        // a second choice in a row replaces the first
        click(R.id.bt_area_2);
        click(R.id.bt_category_2);
        click(R.id.bt_year_2);
        click(R.id.bt_sort_3);
        // From these answers, area 7 gives 欧美 and category n gives k(n-2). Year 2, 3 and 4 give
        // 2017, 2016 and 2015, and sort 2, 3 and 4 give star, hits and new. A replaced value keeps
        // its place in the query.
        assertEquals(LIST + "&region=欧美&tag=k0&year=2017&order=hits", click(R.id.bt_area_7));
        assertEquals(LIST + "&region=欧美&tag=k9&year=2017&order=hits", click(R.id.bt_category_11));
        assertEquals(LIST + "&region=欧美&tag=k9&year=2015&order=hits", click(R.id.bt_year_4));
        assertEquals(LIST + "&region=欧美&tag=k9&year=2015&order=new", click(R.id.bt_sort_4));
        assertEquals(LIST + "&region=欧美&tag=k4&year=2015&order=new", click(R.id.bt_category_6));
        // "全部" drops its row's parameter
        assertEquals(LIST + "&tag=k4&year=2015&order=new", click(R.id.bt_area_1));
        assertEquals(LIST + "&year=2015&order=new", click(R.id.bt_category_1));
        assertEquals(LIST + "&order=new", click(R.id.bt_year_1));
        // With every row back at its first button, the query is the bare base.
        assertEquals(LIST, click(R.id.bt_sort_1));
        // BACK closes the panel and forgets its choices
        click(R.id.bt_area_6);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_filter_layout).getVisibility());
        key(KeyEvent.KEYCODE_MENU);
        // Only the new year appears, so the area chosen before BACK was discarded.
        assertEquals(LIST + "&year=2017", click(R.id.bt_year_2));
    }
}
