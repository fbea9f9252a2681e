/*
 * Checks the rankings tab, with one RankContentFragment for each channel page. The test opens
 * MainActivity on its rank entry, waits for the AWS client and selects the tab. shown() moves the
 * pager to a channel and picks the visible content fragment. The test then reads a
 * DynamoDB-sourced list and the cached rank config, pages an HTTP list and opens a book. Last, it
 * points the HTTP proxy at a closed port and checks that the second channel's HTTP list shows the
 * error view.
 */
package com.milevia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.libs.net.OkHttpClientManager;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.ACache;
import com.milevia.xw.ui.util.AppSettings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rankings tab (Tab1RankFragment, one RankContentFragment per channel). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, so every test in the class shares one backend.
        AppHost.backend();
    }

    @Before
    public void simplifiedChinese() {
        // Keeps titles in simplified characters, so they match the asserted strings.
        AppSettings.getInstance().saveTransLanMode(false);
    }

    /**
     * The pager is set on every poll, without smooth scrolling. The first RankContentFragment with
     * a view and a visible user hint is returned, and null keeps the wait going.
     */
    private static RankContentFragment shown(Tab1RankFragment tab, int channel) {
        return AppHost.await("channel " + channel, () -> {
            tab.viewPager.setCurrentItem(channel, false);
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof RankContentFragment && f.getView() != null && f.getUserVisibleHint()) {
                    return (RankContentFragment) f;
                }
            }
            return null;
        });
    }

    /**
     * A sorted copy lets shuffled rows compare by membership.
     */
    private static List<String> sorted(List<String> rows) {
        List<String> out = new ArrayList<>(rows);
        Collections.sort(out);
        return out;
    }

    /**
     * Load-more lives on the fragment's own refresh layout, not the activity's.
     */
    private static boolean pullUp(RankContentFragment f) {
        return StoreViews.pullUp(f.getView().findViewById(R.id.smartRefreshLayout));
    }

    @Test
    public void rankListsComeFromDynamoDbOrHttpPerEntryAndPageOnPullUp() throws Exception {
        MainActivity main = AppHost.open(MainActivity.InstanceForRank(XApp.getInstance()));
        // The first rank entry reads DynamoDB, so the client must be ready first.
        AppHost.await("the AWS client", () -> XApp.getInstance().checkAWSClientState());
        main.findViewById(R.id.RadioButtonFind).performClick();
        Tab1RankFragment tab = AppHost.await("the rank tab", () -> StoreViews.find(main.getSupportFragmentManager(), Tab1RankFragment.class));
        RankContentFragment boys = shown(tab, 0);
        RecyclerView rows = boys.rankContentRecyclerView;

        // 热门榜 (pid rank_hot_m): plistBook rows from DynamoDB, shown in a shuffled order
        assertEquals(sorted(Arrays.asList("青云剑歌", "大明山河志", "江湖夜雨十年灯", "星海归途", "灵药田园")),
                sorted(StoreViews.awaitRows("热门榜", rows, R.id.txt_name, 5)));
        // The list is laid out tall by texts(), and shot() lays it out again before saving.
        StoreViews.shot(main, "rank");
        // the config came from DynamoDB and was cached, not only read from the bundled asset
        assertNotNull(ACache.get(XApp.getInstance()).getAsObject("cache_rank_config_v2"));

        // 新书榜 (cloud_path app1/v1/list/rank_new_m_l1): seven books over HTTP, pages of six
        RecyclerView types = boys.getView().findViewById(R.id.ranktype_recylerview);
        // The boys' channel has three rank types, and the click selects the second.
        StoreViews.awaitRows("rank types", types, R.id.txt_name, 3);
        types.getChildAt(1).performClick();
        // The HTTP list returns six rows on page 1 and seven after the pull-up. A third pull-up is
        // refused with the count still 7.
        StoreViews.awaitRows("新书榜 page 1", rows, R.id.txt_name, 6);
        assertEquals(true, pullUp(boys));
        List<String> all = StoreViews.awaitRows("新书榜 page 2", rows, R.id.txt_name, 7);
        assertEquals(sorted(Arrays.asList("大明山河志", "青云剑歌", "长街灯火", "灵药田园", "星海归途", "江湖夜雨十年灯", "雾城旧事")), sorted(all));
        assertFalse(pullUp(boys));
        assertEquals(7, StoreViews.texts(rows, R.id.txt_name).size());

        // awaitRows returns rows in display order, so all.get(0) is the name of the clicked first
        // row.
        rows.getChildAt(0).performClick();
        Intent detail = AppHost.nextStarted("the detail page");
        assertEquals(NovelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(all.get(0), detail.getStringExtra("bookName"));

        // the second channel: 热门榜 rank_hot_f; its 新书榜 with the backend unreachable shows the error view
        RankContentFragment girls = shown(tab, 1);
        // The second channel's hot list has three rows, compared regardless of shuffled order.
        assertEquals(sorted(Arrays.asList("春风不度玉门关", "长街灯火", "雾城旧事")),
                sorted(StoreViews.awaitRows("女生热门榜", girls.rankContentRecyclerView, R.id.txt_name, 3)));
        // The current proxy port is saved so that the finally block can restore it.
        String port = System.getProperty("http.proxyPort");
        // Dropping pooled connections stops requests from reusing a live connection to the working
        // proxy.
        OkHttpClientManager.getClient().connectionPool().evictAll();
        // Port 0 binds a free port, and the socket closes when the try block ends, leaving nothing
        // listening there.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
        }
        try {
            RecyclerView girlTypes = girls.getView().findViewById(R.id.ranktype_recylerview);
            StoreViews.awaitRows("rank types", girlTypes, R.id.txt_name, 2);
            girlTypes.getChildAt(1).performClick();
            // With the proxy unreachable, the HTTP list shows the network-error view.
            AppHost.await("the error view", () -> girls.getView().findViewById(R.id.ll_neterror).getVisibility() == View.VISIBLE);
            // Load-more stays off while the error view is shown.
            assertFalse(pullUp(girls));
        } finally {
            // Restored even when an assertion fails, so later tests reach the backend again.
            System.setProperty("http.proxyPort", port);
        }
    }
}
