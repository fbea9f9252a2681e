package com.milevia.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.base.dialog.ConfirmDialog;
import com.app.base.dialog.FavBookMgrDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.ShelfDataHelper;
import com.aws.dao.UserCoreData;
import com.download.ContentDownloadManager;
import com.download.LocalDownloadManagerService;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.PathUtil;
import com.milevia.account.Screens;
import com.milevia.db.FavBook;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.store.Tab1ShelfFragment;
import com.milevia.ui.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The shelf tab and the long-press management dialog, from the app's start. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfTest {
    private MainActivity main;
    private View shelf;

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void shelfShowsBooksChecksUpdatesAndManagesABook() throws Exception {
        // Android creates the app's download service when MainActivity binds it; Robolectric needs it handed over
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.download.ContentDownloadManager").setPackage(app.getPackageName());
        ContentDownloadManager service = Robolectric.buildService(ContentDownloadManager.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ContentDownloadManager.class), service.onBind(bind));
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        main = AppHost.open(AppHost.nextStarted("MainActivity"));
        // first run: the consent dialog; its button starts the rest of MainActivity's start (download service too)
        Dialog consent = AppHost.await("consent dialog", ShadowDialog::getLatestDialog);
        TextView ok = consent.findViewById(R.id.btn_confirm);
        AppHost.await("countdown", () -> AppHost.shownTexts(ok).contains("我已了解"));
        ok.performClick();
        AppHost.await("download service", LocalDownloadManagerService::Instance);
        shelf = Screens.tab(main, R.id.RadioButtonShelf, Tab1ShelfFragment.class).getView();
        // The built-in books of assets/books.dat, shown from the Room shelf
        AppHost.await("built-in books", () -> titles().containsAll(set("长街灯火", "春风不度玉门关", "青云剑歌")));
        WebView notice = shelf.findViewById(R.id.app_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("http://info.novelapp.example/notice3.html", shadowOf(notice).getLastLoadedUrl());

        // a site book added a while ago: the site has updated it since
        FavBook old = FavBook.createFromFullBook(BookContentFetcherCollection.getServerBook("26__3333"));
        old.setUpdateTime(1000);
        ShelfDataHelper.createOrUpdateFavBook(old);
        EventBus.getDefault().post(Message.obtain(null, 257));
        AppHost.await("added book", () -> titles().contains("星河旅人"));
        // the pull gesture, on the refresh kernel the 1.x layout hosts
        com.scwang.smart.refresh.layout.SmartRefreshLayout pull =
                (com.scwang.smart.refresh.layout.SmartRefreshLayout) ((ViewGroup) shelf.findViewById(R.id.RefreshLayout)).getChildAt(0);
        pull.autoRefresh();
        AppHost.await("update flag", () -> ShelfDataHelper.getFavBookById(old.getDbId()).getReadFlag() == 1);
        for (FavBook b : ShelfDataHelper.getShelfBooksFrom(AccountSyncService.getCurrentUserID(), 0, 15)) {
            assertEquals(b.getBookName(), b.getDbId().equals(old.getDbId()) ? 1 : 0, b.getReadFlag());
        }
        // a second pull, nothing new on the site: the unread flag stays until the book is read
        AppHost.await("second pull", pull::autoRefresh);
        AppHost.await("second check done", () -> pull.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        for (FavBook b : ShelfDataHelper.getShelfBooksFrom(AccountSyncService.getCurrentUserID(), 0, 15)) {
            assertEquals(b.getBookName() + " after the second pull", b.getDbId().equals(old.getDbId()) ? 1 : 0, b.getReadFlag());
        }
        // the reader saves a read time and posts 273 with the book's id: that book moves to the shelf's first tile
        FavBook read = null;
        for (FavBook b : ShelfDataHelper.getShelfBooksFrom(AccountSyncService.getCurrentUserID(), 0, 15)) {
            if ("青云剑歌".equals(b.getBookName())) read = b;
        }
        read.setReadTime(System.currentTimeMillis());
        ShelfDataHelper.createOrUpdateFavBook(read);
        RecyclerView grid = shelf.findViewById(R.id.RecyclerView);
        assertFalse(AppHost.shownTexts(grid.getChildAt(0)).contains("青云剑歌"));
        EventBus.getDefault().post(Message.obtain(null, 273, read.getDbId()));
        AppHost.await("read book first", () -> AppHost.shownTexts(grid.getChildAt(0)).contains("青云剑歌"));
        AppHost.screenshot(main, "shelf-1-books");

        // Download is for VIPs only; an unpaid user gets the upgrade dialog
        tapInDialog("星河旅人", R.id.txt_download_book);
        Dialog vip = AppHost.await("VIP dialog", ShadowDialog::getLatestDialog);
        assertNotNull(vip.findViewById(R.id.txt_ok));
        vip.dismiss();
        assertEquals(null, main.getDownloadState(old.getDbId()));

        // a paid user (set by the test) downloads: the service takes the task and the grid shows its state;
        // the site is fetched a chapter at a time with pauses of 8 to 38 s, so the test pauses it
        AccountSyncService.getCurrentUser().setCoreData(new UserCoreData().setVip(true)
                .setVipExpired(System.currentTimeMillis() + 86400000L * 30));
        tapInDialog("星河旅人", R.id.txt_download_book);
        AppHost.await("download state on the grid", () -> AppHost.shownTexts(Screens.shelfItem(shelf, "星河旅人")).contains("等待下载.."));
        File cache = new File(PathUtil.getBookCachePath(old.getDbId()));
        AppHost.await("first chapter in the cache", () -> cache.list() != null && cache.list().length > 1);
        AppHost.screenshot(main, "shelf-2-downloading");
        TextView pause = (TextView) tapInDialog("星河旅人", R.id.txt_download_book);
        assertEquals(com.app.base.utils.ContentUtils.t2s(main.getString(R.string.ft_hint_dlg_book_mgr_pause_download_book)),
                com.app.base.utils.ContentUtils.t2s(pause.getText().toString()));
        AppHost.await("paused", () -> main.getDownloadState(old.getDbId()) == null
                && !AppHost.shownTexts(Screens.shelfItem(shelf, "星河旅人")).contains("等待下载.."));

        tapInDialog("星河旅人", R.id.txt_clear_book_cache);
        AppHost.await("cache cleared", () -> !cache.exists());

        tapInDialog("星河旅人", R.id.txt_delete_book);
        View confirm = AppHost.await("confirm", () -> Screens.dialogView(main, ConfirmDialog.class, R.id.alert_right_btn));
        confirm.performClick();
        AppHost.await("book gone", () -> !titles().contains("星河旅人") && titles().containsAll(set("长街灯火", "春风不度玉门关", "青云剑歌")));
        assertFalse(ShelfDataHelper.isFavBook(old.getDbId()));
    }

    /** Long-presses the shelf book, then taps an entry of the management dialog. */
    private View tapInDialog(String title, int entry) throws Exception {
        AppHost.await(title, () -> Screens.shelfItem(shelf, title)).performLongClick();
        View button = AppHost.await("dialog", () -> Screens.dialogView(main, FavBookMgrDialog.class, entry));
        if (entry == R.id.txt_download_book) {
            AppHost.screenshot(main, "shelf-dialog");
        }
        button.performClick();
        return button;
    }

    private Set<String> titles() {
        RecyclerView grid = shelf.findViewById(R.id.RecyclerView);
        Set<String> all = new TreeSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            all.addAll(AppHost.shownTexts(grid.getChildAt(i)));
        }
        return all;
    }


    private static Set<String> set(String... s) {
        return new TreeSet<>(java.util.Arrays.asList(s));
    }
}
