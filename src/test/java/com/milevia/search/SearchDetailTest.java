/*
 * Drives the app's screens under Robolectric against the local backend. The first test goes from
 * the search screen (both tabs, keyword history, empty searches) to the results list, the empty
 * view, the library results with book states, and finally the detail screen, whose favourite
 * button adds the book to and removes it from the local and cloud shelf for a signed-in user. The
 * second test seeds two read records and checks that the history screen lists them, opens a
 * record's detail and deletes one. Keyword history lives in AppSettings and carries over between
 * activity visits, so the order of steps matters. Started activities are taken from
 * AppHost.nextStarted, and screens are opened from those intents.
 */
package com.milevia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.ShelfDataHelper;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.db.BookData;
import com.milevia.db.NovelReadRecord;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.store.search.InnerSearchFragment;
import com.milevia.store.search.OuterSearchFragment;
import com.milevia.ui.HistoryActivity;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.SearchActivity;
import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search -> detail -> shelf for a signed-in user, and the reading history. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchDetailTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void searchOpensDetailWhichAddsToTheCloudShelf() throws Exception {
        XApp.getInstance().initAWSClient("test");
        AppHost.await("AWS client", () -> XApp.getInstance().checkAWSClientState());
        // The search screen on site 27 with a keyword typed and the search button tapped
        ActivityController<SearchActivity> visit = Robolectric.buildActivity(SearchActivity.class, SearchActivity.InstanceWithKey(RuntimeEnvironment.getApplication(), "星河", 27, 1)).setup();
        Activity search = visit.get();
        // The tab's fragment view exists only after the fragment manager has attached it, so
        // searchPage waits for it.
        View page = searchPage(search, InnerSearchFragment.class);
        AppHost.screenshot(search, "search-1");
        // The tap only starts the results activity; its intent is captured here and opened later.
        page.findViewById(R.id.iv_search).performClick();
        Intent results = AppHost.nextStarted("results");
        assertEquals("星河", results.getStringExtra("searchKey"));
        assertEquals(27, results.getIntExtra("searchType", 0));
        // The searched keyword is saved and shown as a chip in the history flow layout.
        AppHost.await("keyword history", () -> AppHost.shownTexts(page.findViewById(R.id.v_flowlayout)).contains("星河"));
        // the open screen gets a new key with another site (onNewIntent): the search goes to the new site
        visit.newIntent(SearchActivity.InstanceWithKey(RuntimeEnvironment.getApplication(), "雾港", 9, 1));
        page.findViewById(R.id.iv_search).performClick();
        assertEquals(9, AppHost.nextStarted("new key's results").getIntExtra("searchType", 0));
        // Each pending start is consumed first, so emptyImeSearch can assert that nothing else was
        // started.
        emptyImeSearch(page);
        Activity list = AppHost.open(results);
        RecyclerView rows = list.findViewById(R.id.recyle_view);
        View row = AppHost.await("result row", () -> rowWith(rows, "星河旅人"));
        AppHost.screenshot(list, "search-2-results");
        row.performClick();
        Intent detailIntent = AppHost.nextStarted("detail");
        // The detail is keyed by "<site>__<book id>" on site 27.
        assertEquals("27__3333", detailIntent.getStringExtra("srcBookId"));

        // a keyword the sites do not have: the empty view
        Activity empty = AppHost.open(new Intent(results).putExtra("searchKey", "没有这本书"));
        AppHost.await("empty view", () -> AppHost.shownTexts(empty.getWindow().getDecorView()).contains("居然没有内容！"));

        // the library tab's search (site 257) on a new visit: the backend's books with their state; the kept
        // keyword cleared, and still cleared on the visit after
        visit.pause().stop().destroy();
        visit = Robolectric.buildActivity(SearchActivity.class, SearchActivity.Instance(RuntimeEnvironment.getApplication())).setup();
        View page2 = searchPage(visit.get(), InnerSearchFragment.class);
        AppHost.await("kept history", () -> AppHost.shownTexts(page2.findViewById(R.id.v_flowlayout)).contains("星河"));
        // a keyword searched in the sites tab, then another in the library tab: both are kept and shown
        ViewPager tabs = visit.get().findViewById(R.id.viewpager);
        // Page 1 of the pager is the sites tab (OuterSearchFragment); page 0 is
        // InnerSearchFragment.
        tabs.setCurrentItem(1);
        View outer = searchPage(visit.get(), OuterSearchFragment.class);
        AppHost.await("sites tab history", () -> AppHost.shownTexts(outer.findViewById(R.id.v_flowlayout)).contains("星河"));
        ((TextView) outer.findViewById(R.id.edit_input)).setText("雾港");
        outer.findViewById(R.id.iv_search).performClick();
        AppHost.nextStarted("site results");
        emptyImeSearch(outer);
        tabs.setCurrentItem(0);
        ((TextView) page2.findViewById(R.id.edit_input)).setText("林晚舟");
        page2.findViewById(R.id.iv_search).performClick();
        Intent own = AppHost.nextStarted("library results");
        // The saved keywords hold searches from both tabs and from the first visit.
        assertTrue(AppSettings.getInstance().getSearchKey().containsAll(Arrays.asList("雾港", "林晚舟", "星河")));
        AppHost.await("both tabs' keywords", () -> AppHost.shownTexts(page2.findViewById(R.id.v_flowlayout)).containsAll(Arrays.asList("雾港", "林晚舟")));
        // The library tab searches site 257.
        assertEquals(257, own.getIntExtra("searchType", 0));
        // Clears the kept keywords; the next visit must show no chips.
        page2.findViewById(R.id.iv_delete_search).performClick();
        visit.pause().stop().destroy();
        View page3 = searchPage(AppHost.open(SearchActivity.Instance(RuntimeEnvironment.getApplication())), InnerSearchFragment.class);
        TextView input = page3.findViewById(R.id.edit_input);
        // Waits until the hint is no longer the default tip, meaning the screen has loaded its own
        // hint.
        AppHost.await("site hint", () -> !input.getHint().toString().equals(input.getResources().getString(R.string.hint_search_kw_tip)));
        assertEquals(0, AppHost.shownTexts(page3.findViewById(R.id.v_flowlayout)).size());
        // Opens the library results captured before the history was cleared.
        Activity ownList = AppHost.open(own);
        RecyclerView ownRows = ownList.findViewById(R.id.recyle_view);
        // Each backend row shows its book state, ongoing for one and finished for the other.
        assertTrue(AppHost.shownTexts(AppHost.await("backend row", () -> rowWith(ownRows, "长街灯火"))).contains("连载中"));
        assertTrue(AppHost.shownTexts(rowWith(ownRows, "雾城旧事")).contains("已完结"));
        AppHost.screenshot(ownList, "search-3-library");

        // Detail from the fetcher, then a signed-in user adds it to the cloud shelf
        AccountSyncService.doRegisterUser(FirebaseAuth.getInstance().signInLocalAccount(), AuthUI.LoginMode.mode_email);
        String uid = AccountSyncService.getCurrentUserID();
        // the book's load held back until the first frames have asked for the menu, as on a device
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        NovelDetailActivity detail = AppHost.open(detailIntent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        io.triggerActions();
        RxJavaPlugins.setIoSchedulerHandler(null);
        TextView name = detail.findViewById(R.id.txt_name);
        // The text may be shown in another script, so t2s converts it before comparing.
        AppHost.await("detail", () -> "星河旅人".equals(com.app.base.utils.ContentUtils.t2s(name.getText().toString())));
        assertTrue(com.app.base.utils.ContentUtils.t2s(((TextView) detail.findViewById(R.id.txt_author)).getText().toString()).contains("林听雨"));
        // the share entry on this first visit, once the book has loaded
        AppHost.await("share entry", () -> shareEntry(detail.getWindow().getDecorView()));
        // the recommendations: books of the backend's recommend list (plistBook)
        View rec = detail.findViewById(R.id.ss_base_book_1);
        // Takes the first non-empty text in the first recommendation slot, or null while it is
        // still empty.
        String recTitle = AppHost.await("recommendations", () -> AppHost.shownTexts(rec).stream().filter(t -> !t.isEmpty()).findFirst().orElse(null));
        String lists = new String(Files.readAllBytes(AppHost.backendFile("tables/plistBook.json").toPath()), StandardCharsets.UTF_8);
        // The title must appear as a quoted JSON string in the backend's recommend list table.
        assertTrue(recTitle, lists.contains("\"" + recTitle + "\""));
        AppHost.screenshot(detail, "detail-1");
        // Turns on app-event logging and clears the log, so the check at the end sees only entries
        // logged from the shelf writes onward.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        ShadowLog.clear();
        // First tap adds the book; a second tap below removes it.
        detail.findViewById(R.id.btn_add_fav).performClick();
        BookData book = BookContentFetcherCollection.getServerBook("27__3333");
        AppHost.await("local shelf", () -> ShelfDataHelper.isFavBook(book.getDbIdSafty()));
        String rows2 = new String(Files.readAllBytes(AppHost.backendFile("tables/xappshelf.json").toPath()), StandardCharsets.UTF_8);
        // The cloud shelf table must hold a row with both this user's id and the book's db id.
        assertTrue(rows2.contains(uid) && rows2.contains(book.getDbIdSafty()));
        detail.findViewById(R.id.btn_add_fav).performClick();
        AppHost.await("removed", () -> !ShelfDataHelper.isFavBook(book.getDbIdSafty()));
        // The table file may be read mid-write; an IOException counts as not yet removed, so the
        // wait tries again.
        AppHost.await("cloud row removed", () -> {
            try {
                String s = new String(Files.readAllBytes(AppHost.backendFile("tables/xappshelf.json").toPath()), StandardCharsets.UTF_8);
                return !s.contains(book.getDbIdSafty());
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // the shelf writes logged no failed DynamoDB call
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any log entry whose tag contains evt_aws_ddb fails the test.
            assertFalse(item.tag + " " + item.msg, item.tag.contains("evt_aws_ddb"));
        }
    }

    @Test
    public void historyListsOpensAndDeletesRecords() throws Exception {
        XApp.getInstance().initAWSClient("test");
        AppHost.await("AWS client", () -> XApp.getInstance().checkAWSClientState());
        // Two read records for the current user, saved through the same DB helper the history
        // screen reads.
        for (String id : new String[]{"26__3111", "26__3222"}) {
            NovelReadRecord r = NovelReadRecord.createFromFullBook(BookContentFetcherCollection.getServerBook(id));
            r.setUid(AccountSyncService.getCurrentUserID());
            XApp.getInstance().getDBHelper().createOrUpdateReadRecord(r);
        }
        Activity history = AppHost.open(HistoryActivity.Instance(RuntimeEnvironment.getApplication()));
        RecyclerView rows = history.findViewById(R.id.recyle_view);
        View first = AppHost.await("history rows", () -> rowWith(rows, "剑落长安"));
        assertTrue(rowWith(rows, "青云剑歌") != null);
        AppHost.screenshot(history, "history");
        first.findViewById(R.id.main).performClick();
        // Tapping the row's main area opens the detail of the book behind that row (26__3222).
        assertEquals("26__3222", AppHost.nextStarted("detail").getStringExtra("srcBookId"));
        // The row's delete control must remove both the row on screen and the stored record.
        first.findViewById(R.id.delete).performClick();
        AppHost.await("row deleted", () -> rowWith(rows, "剑落长安") == null);
        // Reads up to 100 records from offset 0; exactly one is left after the deletion.
        List<NovelReadRecord> left = XApp.getInstance().getDBHelper().getReadRecordsByFrom(AccountSyncService.getCurrentUserID(), 0, 100);
        assertEquals(1, left.size());
        assertEquals("青云剑歌", left.get(0).getBookName());
    }

    /**
     * Returns the view of the first attached fragment of the given class, or null while none has a
     * view, and waits under the fragment's class name.
     */
    private static View searchPage(Activity search, Class<? extends Fragment> tab) {
        return AppHost.await(tab.getSimpleName(), () -> {
            for (Fragment f : ((androidx.fragment.app.FragmentActivity) search).getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) return f.getView();
            }
            return null;
        });
    }

    /** The keyboard's search action on an empty box: no results screen, nothing saved to history. */
    private static void emptyImeSearch(View page) {
        TextView input = page.findViewById(R.id.edit_input);
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs anything posted to the main thread, so a start caused by the action would already
        // be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An empty keyword must not be added to the saved history.
        assertFalse(AppSettings.getInstance().getSearchKey().contains(""));
    }

    /**
     * Depth-first search of the view tree for an action menu holding the share item; the loop
     * checks for ViewGroup on each pass, so a leaf view returns false.
     */
    private static boolean shareEntry(View v) {
        if (v instanceof ActionMenuView) return ((ActionMenuView) v).getMenu().findItem(R.id.ab_share) != null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shareEntry(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    /**
     * Only children currently laid out in the RecyclerView are checked, so a row scrolled out of
     * view gives null.
     */
    private static View rowWith(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.shownTexts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        return null;
    }

}
