/*
 * Checks the category page inside MainActivity's store tab and the book lists its items open. The
 * test opens MainActivity, waits for the AWS client and selects the store tab. It then sends the
 * /cate route and waits for CateFragment's content list to have an adapter. After that it clicks
 * channel and category rows, switches sub-types in the opened CateBookListActivity, and checks the
 * intents that the topic channel's items start. Row clicks use child indexes of the laid-out
 * lists, so each index matches the order of the asserted texts.
 */
package com.milevia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.app.base.js.UriHelper;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.ui.BookListActivity;
import com.milevia.ui.CateBookListActivity;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** Categories (store tab page 1, CateFragment) and the category book lists they open. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryTest {

    /**
     * Runs once, so every test in the class shares one backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Before
    public void simplifiedChinese() {
        // Keeps the titles in simplified characters, so they match the asserted strings.
        AppSettings.getInstance().saveTransLanMode(false);
    }

    /**
     * Clicks the child at this index and opens the activity it started. The label names what is
     * awaited in a failure message.
     */
    private static Activity openRow(RecyclerView list, int row, String what) throws Exception {
        list.getChildAt(row).performClick();
        return AppHost.open(AppHost.nextStarted(what));
    }

    @Test
    public void categoriesFromTheBackendOpenTheirBookListsBySubType() throws Exception {
        MainActivity main = AppHost.open(MainActivity.Instance(XApp.getInstance()));
        // The pid categories below read DynamoDB, which needs a ready client.
        AppHost.await("the AWS client", () -> XApp.getInstance().checkAWSClientState());
        main.findViewById(R.id.RadioButtonStore).performClick();
        // Waits for the store tab's fragment with a view, found through the nested fragment
        // managers.
        AppHost.await("the store tab", () -> StoreViews.find(main.getSupportFragmentManager(), Tab1StoreFragment.class));
        // the route /cate reaches the running (singleTask) MainActivity as a new intent
        assertTrue(UriHelper.openUri(main, "novelapp://app/cate", "test"));
        // The intent that openUri started is handed to the running activity as a new intent,
        // rather than opened as a second activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, AppHost.nextStarted("/cate"));
        // Returning null until the fragment exists and its content list has an adapter keeps the
        // wait going.
        CateFragment cate = AppHost.await("the category page", () -> {
            CateFragment f = StoreViews.find(main.getSupportFragmentManager(), CateFragment.class);
            return f != null && f.rankContentRecyclerView.getAdapter() != null ? f : null;
        });
        // the channels and the items of the first channel come from xdata cateConfig3x1
        assertEquals(Arrays.asList("男生", "女生", "专题"), StoreViews.awaitRows("channels", cate.rankTypeRecyclerView, R.id.txt_name, 3));
        // The channel rows and the first channel's five category rows must match in order.
        assertEquals(Arrays.asList("玄幻", "都市", "武侠", "科幻", "历史"),
                StoreViews.awaitRows("categories", cate.rankContentRecyclerView, R.id.txt_name, 5));
        StoreViews.shot(main, "categories");

        // 玄幻 has a pid: DynamoDB plistBook cate_xuanhuans0, then s2 (finished only)
        Activity xuanhuan = openRow(cate.rankContentRecyclerView, 0, "玄幻");
        assertEquals(CateBookListActivity.class, xuanhuan.getClass());
        RecyclerView books = xuanhuan.findViewById(R.id.rankcontent_recylerview);
        // The pid category lists two books before any sub-type is picked.
        assertEquals(Arrays.asList("青云剑歌", "灵药田园"), StoreViews.awaitRows("玄幻 books", books, R.id.txt_name, 2));
        StoreViews.shot(xuanhuan, "cate-books");
        RecyclerView subTypes = xuanhuan.findViewById(R.id.ranktype_recylerview);
        StoreViews.awaitRows("sub types", subTypes, R.id.txt_name, 3);
        // The third sub-type keeps only finished books, so the list shrinks to one.
        subTypes.getChildAt(2).performClick();
        assertEquals(Arrays.asList("灵药田园"), StoreViews.awaitRows("finished 玄幻 books", books, R.id.txt_name, 1));
        // The remaining book opens the detail page with its srcBookId.
        books.getChildAt(0).performClick();
        Intent detail = AppHost.nextStarted("the detail page");
        assertEquals(NovelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("257__xd1008", detail.getStringExtra("srcBookId"));

        // 都市 has only a cloud_path: GET .../cate/cate_dushis0 from the HTTP service
        Activity dushi = openRow(cate.rankContentRecyclerView, 1, "都市");
        RecyclerView dushiBooks = dushi.findViewById(R.id.rankcontent_recylerview);
        assertEquals(Arrays.asList("长街灯火", "雾城旧事"), StoreViews.awaitRows("都市 books", dushiBooks, R.id.txt_name, 2));
        // its one page has no next: pull-up must not load the first page again
        assertFalse(StoreViews.pullUp(dushi.findViewById(R.id.smartRefreshLayout)));
        // The row count stays at 2 after the refused pull-up, so the first page was not added
        // again.
        assertEquals(2, StoreViews.texts(dushiBooks, R.id.txt_name).size());

        // 历史 has no finished book: the empty view
        Activity lishi = openRow(cate.rankContentRecyclerView, 4, "历史");
        RecyclerView lishiTypes = lishi.findViewById(R.id.ranktype_recylerview);
        StoreViews.awaitRows("sub types", lishiTypes, R.id.txt_name, 3);
        // Picking the finished-only sub-type for a category that has none swaps the list for the
        // empty view.
        lishiTypes.getChildAt(2).performClick();
        AppHost.await("the empty view", () -> lishi.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // The empty view replaces the list, whose refresh layout is hidden.
        assertEquals(View.GONE, lishi.findViewById(R.id.smartRefreshLayout).getVisibility());

        // the 专题 channel's items open book lists: by pid from DynamoDB, by cloud_path over HTTP
        cate.rankTypeRecyclerView.getChildAt(2).performClick();
        // Clicking the third channel reloads the same content list with that channel's two items.
        List<String> topics = StoreViews.awaitRows("专题 items", cate.rankContentRecyclerView, R.id.txt_name, 2);
        assertEquals(Arrays.asList("经典完本", "男生推荐"), topics);
        cate.rankContentRecyclerView.getChildAt(0).performClick();
        Intent byPid = AppHost.nextStarted("经典完本");
        assertEquals(BookListActivity.class.getName(), byPid.getComponent().getClassName());
        // The default of false makes this fail if the extra is missing, not only if it is false.
        assertTrue(byPid.getBooleanExtra("isDDB", false));
        assertEquals("jdv2", byPid.getStringExtra("id"));
        cate.rankContentRecyclerView.getChildAt(1).performClick();
        Intent byPath = AppHost.nextStarted("男生推荐");
        // A cloud_path item passes its path as the list id.
        assertEquals("app1/v1/list/brv2_l1", byPath.getStringExtra("id"));
        // The default of true makes a missing isDDB extra fail this check, just as
        // false-by-default does above.
        assertFalse(byPath.getBooleanExtra("isDDB", true));
    }
}
