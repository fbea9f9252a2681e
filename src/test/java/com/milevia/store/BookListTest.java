/*
 * Drives the book-list and topic-page screens by opening app URIs against the test backend, then
 * reading what the lists show. route() sends a JSON parameter through UriHelper, takes the
 * activity it started and opens it. The tests then wait for row texts with StoreViews, and pull up
 * or down to load further pages. The backend starts once per class. Before each test the AWS
 * client is initialized and awaited, and the translated-text mode is switched off so that titles
 * compare as written.
 */
package com.milevia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.base.js.UriHelper;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.ui.XPageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Book lists (/booklist -> BookListActivity) and topic pages (/openXPage -> XPageActivity). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookListTest {

    /**
     * Runs once for the class, so every test here shares one backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Before
    public void startAwsClientAndUseSimplifiedChinese() {
        // as SplashActivity/MainActivity do at the start (doInitBase)
        XApp.getInstance().initAWSClient("test");
        // The client must be ready before a route opens a list read from DynamoDB, such as the
        // urlType 1 list below.
        AppHost.await("the AWS client", () -> XApp.getInstance().checkAWSClientState());
        // With this mode off, titles appear in simplified characters, which is how the asserted
        // strings are written.
        AppSettings.getInstance().saveTransLanMode(false);
    }

    private static Activity route(String route, String param, String json) throws Exception {
        assertTrue(UriHelper.openUri(XApp.getInstance(), "novelapp://app/" + route + "?" + param + "=" + URLEncoder.encode(json, "UTF-8"), "test"));
        return AppHost.open(AppHost.nextStarted(route));
    }

    /**
     * True when a load-more began. False when the layout has load-more turned off, which the tests
     * read as no page left.
     */
    private static boolean pullUp(Activity a) {
        return StoreViews.pullUp(a.findViewById(R.id.refreshLayout));
    }

    /**
     * Sorts a copy, so the caller's list is left as it was and only membership is compared.
     */
    private static List<String> sorted(List<String> rows) {
        List<String> out = new ArrayList<>(rows);
        Collections.sort(out);
        return out;
    }

    @Test
    public void bookListsPageOverHttpOrSortFromDynamoDbAndShowAWrongIdAsAnError() throws Exception {
        // over HTTP: seven books of brv2 in pages of six
        Activity brv2 = route("booklist", "listinfo", "{\"id\":\"app1/v1/list/brv2_l1\",\"urlType\":0,\"title\":\"男生推荐\"}");
        RecyclerView rows = brv2.findViewById(R.id.recyle_view);
        // Page 1 holds six of the seven rows, so exactly six must appear before the pull-up.
        StoreViews.awaitRows("page 1", rows, R.id.txt_name, 6);
        assertTrue(pullUp(brv2));
        assertEquals(sorted(Arrays.asList("青云剑歌", "大明山河志", "江湖夜雨十年灯", "星海归途", "灵药田园", "长街灯火", "雾城旧事")),
                sorted(StoreViews.awaitRows("page 2", rows, R.id.txt_name, 7)));
        // After the second page all seven are shown, and load-more is off.
        assertFalse(pullUp(brv2));
        StoreViews.shot(brv2, "booklist");

        // from DynamoDB plistBook rank_new_m, newest first (ltype 2), the update time shown
        Activity newest = route("booklist", "listinfo", "{\"id\":\"rank_new_m\",\"urlType\":1,\"ltype\":\"2\",\"title\":\"新书\"}");
        RecyclerView newRows = newest.findViewById(R.id.recyle_view);
        // The exact order is asserted here because ltype 2 lists the newest first.
        assertEquals(Arrays.asList("长街灯火", "青云剑歌", "大明山河志", "灵药田园", "星海归途", "雾城旧事", "江湖夜雨十年灯"),
                StoreViews.awaitRows("newest", newRows, R.id.txt_name, 7));
        assertTrue(StoreViews.texts(newRows, R.id.txt_desc).get(0).startsWith("时间:"));
        // Clicks the second laid-out row, whose book must reach the detail page as srcBookId.
        newRows.getChildAt(1).performClick();
        Intent detail = AppHost.nextStarted("the detail page");
        assertEquals(NovelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("257__xd1001", detail.getStringExtra("srcBookId"));

        // a list the backend does not have
        Activity wrong = route("booklist", "listinfo", "{\"id\":\"app1/v1/list/nosuch_l1\",\"urlType\":0}");
        // An unknown list id ends in the error view, and the adapter holds no rows.
        AppHost.await("the error view", () -> wrong.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) wrong.findViewById(R.id.recyle_view)).getAdapter().getItemCount());
    }

    /**
     * texts() is called only for its layout, so every row becomes a child before the scan. It
     * returns the row whose title view matches, or null, which lets await keep polling.
     */
    private static View section(RecyclerView page, String title) {
        StoreViews.texts(page, R.id.title);
        for (int i = 0; i < page.getChildCount(); i++) {
            TextView t = page.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void topicPageShowsItsSectionsAndLoadsPagesThenSectionFeedsOnPullUp() throws Exception {
        Activity page = route("openXPage", "data", "{\"title\":\"男生精选\",\"pagePath\":\"topic_boy\"}");
        assertEquals(XPageActivity.class, page.getClass());
        RecyclerView list = page.findViewById(R.id.recyle_view);
        // Awaits the section row itself, so its nested book list can be read below.
        View hot = AppHost.await("page 1", () -> section(list, "男生热门"));
        assertTrue(section(list, "修仙问道") != null);
        StoreViews.shot(page, "xpage");
        RecyclerView hotBooks = hot.findViewById(R.id.recyclerView);
        // On page 1 the hot section's nested list holds five books.
        assertEquals(5, hotBooks.getAdapter().getItemCount());

        assertTrue(pullUp(page));
        // The second page adds new sections below the first page's sections.
        AppHost.await("page 2", () -> section(list, "经典完本"));
        assertTrue(section(list, "家国与江湖") != null);
        // no page left: the 男生热门 section's feed (feed_rank_hot_m_1) is appended to it
        assertTrue(pullUp(page));
        // Appending the section feed raises the hot section's nested list from 5 to 10 books.
        AppHost.await("the section feed", () -> hotBooks(list) == 10);
        // Once the feed is loaded nothing is left, so load-more is off and no error shows.
        assertFalse(pullUp(page));
        assertFalse(page.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);

        // pull down: page 1 afresh, then load-more pages and loads the feed again, each section shown once
        assertTrue(((com.scwang.smart.refresh.layout.SmartRefreshLayout) ((ViewGroup) page.findViewById(R.id.refreshLayout)).getChildAt(0)).autoRefresh());
        // A reset shows as page 2's section gone and the hot list back at 5, rather than more rows
        // appended.
        AppHost.await("page 1 after the pull-down", () -> section(list, "经典完本") == null && hotBooks(list) == 5);
        assertTrue("load-more after the pull-down", pullUp(page));
        AppHost.await("page 2 after the pull-down", () -> section(list, "经典完本"));
        List<String> titles = StoreViews.texts(list, R.id.title);
        // Each section title must appear exactly once after the reload and the second load-more.
        for (String t : Arrays.asList("修仙问道", "男生热门", "家国与江湖", "经典完本")) {
            assertEquals(t + " in " + titles, 1, Collections.frequency(titles, t));
        }
        assertTrue(pullUp(page));
        AppHost.await("the section feed after the pull-down", () -> hotBooks(list) == 10);
        assertFalse(pullUp(page));
    }

    /**
     * Gives -1 when the section is not among the laid-out rows, to keep that apart from a count of
     * zero.
     */
    private static int hotBooks(RecyclerView page) {
        View s = section(page, "男生热门");
        return s == null ? -1 : ((RecyclerView) s.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }
}
