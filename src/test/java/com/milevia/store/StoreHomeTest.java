/*
 * Checks the store home page, with test methods run in name order so that a_ meets an empty cache
 * before b_ loads backend data. openStore() selects the store tab and waits until the home
 * fragment's first title has text. clickedIntent() clicks a view and renders the started intent as
 * its class name plus extras, for substring checks. The first test makes the proxy unreachable,
 * expects bundled home data and checks that nothing was cached. The second test waits for backend
 * data, checks titles and section sizes, and follows the cells to their pages.
 */
package com.milevia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.ui.BookListActivity;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ACache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

/** The store home page (MainActivity store tab -> Tab1StoreFragment -> Tab2StoreTJFragment). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreHomeTest {
    /** The first six books of the catalog list brv2, which the backend puts in section 1. */
    private static final List<String> BRV2 = Arrays.asList("青云剑歌", "大明山河志", "江湖夜雨十年灯", "星海归途", "灵药田园", "长街灯火");

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, so both tests share one backend.
        AppHost.backend();
    }

    @Before
    public void simplifiedChinese() {
        // Keeps the titles in simplified characters, so they match the asserted strings.
        AppSettings.getInstance().saveTransLanMode(false);
    }

    /**
     * Null until the fragment exists and its top-1 title has text, so the wait keeps polling.
     */
    static Tab2StoreTJFragment openStore(MainActivity main) {
        main.findViewById(R.id.RadioButtonStore).performClick();
        return AppHost.await("the store home page", () -> {
            Tab2StoreTJFragment tj = StoreViews.find(main.getSupportFragmentManager(), Tab2StoreTJFragment.class);
            return tj != null && tj.txtTop1Title != null && tj.txtTop1Title.getText().length() > 0 ? tj : null;
        });
    }

    /**
     * Used with contains() checks such as "id=rank_end_m" or "isDDB=true" against the printed
     * extras.
     */
    static String clickedIntent(View v, String what) {
        v.performClick();
        Intent next = AppHost.nextStarted(what);
        return next.getComponent().getClassName() + " " + next.getExtras();
    }

    /** Runs first, on an empty cache: with the backend unreachable the page shows the bundled homedatav2.json. */
    @Test
    public void a_backendDownShowsBundledHomeDataWithoutCachingIt() throws Exception {
        // Both the http and the https proxy port point at a free port that is closed again, so no
        // request reaches the backend.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(dead.getLocalPort()));
        }
        try {
            MainActivity main = AppHost.open(MainActivity.InstanceForStore(XApp.getInstance()));
            Tab2StoreTJFragment tj = openStore(main);
            assertEquals("男生推荐", tj.txtTop1Title.getText().toString());
            assertEquals("书架推荐", tj.txtTop7Title.getText().toString());
            // The cache key stays empty, so the bundled fallback is not stored as if it were
            // backend data.
            assertNull(ACache.get(XApp.getInstance()).getAsObject("homedatav3"));
        } finally {
            // Restored in finally, so the next test reaches the backend even if an assertion
            // failed.
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void b_homePageShowsBackendDataAndItsCellsOpenTheirPages() throws Exception {
        MainActivity main = AppHost.open(MainActivity.InstanceForStore(XApp.getInstance()));
        Tab2StoreTJFragment tj = openStore(main);
        // Waits until the fourth title is filled and the first book of section 1 is visible, both
        // from the backend.
        AppHost.await("the home data", () -> tj.txtTop4Title.getText().length() > 0 && tj.s1BaseBook1.getVisibility() == View.VISIBLE);
        StoreViews.shot(main, "store-home");

        assertEquals("排行榜", tj.txtRankTitle.getText().toString());
        assertEquals("完本榜", tj.txtTop3.getText().toString());
        assertEquals("新书速递", tj.txtTop4Title.getText().toString());
        String shown = ((TextView) tj.s1BaseBook1.findViewById(R.id.txt_name)).getText().toString();
        // Only membership in BRV2 is checked, because which of the six books is shown first is not
        // fixed.
        assertTrue(shown, BRV2.contains(shown));
        // section 2 of the backend has four books of grv2, three are shown; section 3 has three
        assertEquals(View.VISIBLE, tj.s2BaseBook3.getVisibility());
        assertEquals(View.GONE, tj.s3BaseBook4.getVisibility());

        String detail = clickedIntent(tj.s1BaseBook1, "the book's detail page");
        // The detail intent carries the shown book's name as bookName.
        assertTrue(detail, detail.startsWith(NovelDetailActivity.class.getName()) && detail.contains("bookName=" + shown));
        String rankTile = clickedIntent(tj.vTop3, "the rank tile's list");
        // The rank tile opens a DynamoDB list by its pid.
        assertTrue(rankTile, rankTile.startsWith(BookListActivity.class.getName()) && rankTile.contains("id=rank_end_m")
                && rankTile.contains("isDDB=true"));
        String more = clickedIntent(tj.txtMore1, "the section's list");
        // The section's more link opens the HTTP list by its path, with isDDB false.
        assertTrue(more, more.startsWith(BookListActivity.class.getName()) && more.contains("id=app1/v1/list/brv2_l1")
                && more.contains("isDDB=false"));
        String rank = clickedIntent(tj.vTop1, "the rank tab");
        // The top-1 tile reopens MainActivity with pos=2 rather than starting a list.
        assertTrue(rank, rank.startsWith(MainActivity.class.getName()) && rank.contains("pos=2"));
    }
}
