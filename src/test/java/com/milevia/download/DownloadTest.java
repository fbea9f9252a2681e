package com.milevia.download;

import static com.milevia.account.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookUtil;
import com.app.base.content.Chapter;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.account.Screens;
import com.milevia.db.BookData;
import com.milevia.db.FavBook;
import com.milevia.reader.R;
import com.milevia.ui.FavBookView;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J19: offline download of a book behind the VIP check, its progress on detail page and shelf, pause and resume. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    /** Chapters of the book in the chapter cache, counted by the program's own check. */
    private static int cachedChapters(String srcId) throws Exception {
        BookData book = BookUtil.loadBookForDownload(srcId, "download");
        int n = 0;
        for (Chapter c : BookContentFetcherCollection.getContentFetcher(srcId).getFullDirectoryFromPrimaryCacheSync(book).getChapterList()) {
            if (BookContentFetcherCollection.hasChapterCached(book, c)) {
                n++;
            }
        }
        return n;
    }

    /** Skips the worker's pause between chapters (8-37 s), which it ends itself when interrupted. */
    private static void skipChapterPause() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = t.getValue();
            if (s.length > 1 && "sleep".equals(s[0].getMethodName()) && java.util.Arrays.stream(s)
                    .anyMatch(e -> e.getClassName().startsWith("com.download.DownloadServiceThread$WorkRunnable"))) {
                t.getKey().interrupt();
            }
        }
    }

    private static NovelDetailActivity openDetail(String srcId) throws Exception {
        NovelDetailActivity detail = AppHost.open(NovelDetailActivity.Instance(XApp.getInstance(), srcId, null));
        AppHost.await("book loaded", () -> detail.findViewById(R.id.btn_download).isEnabled() && text(detail, R.id.btn_download).length() > 0);
        return detail;
    }

    /** Long-presses the book on the shelf and taps the download / pause entry of its dialog. */
    private static String toggleOnShelf(MainActivity main, String dbId) {
        main.findViewById(R.id.RadioButtonShelf).performClick();
        FavBookView item = AppHost.await("book on the shelf", () -> {
            ViewGroup grid = main.findViewById(R.id.RecyclerView);
            for (int i = 0; i < grid.getChildCount(); i++) {
                FavBookView v = grid.getChildAt(i).findViewById(R.id.itemView);
                if (v != null && v.getShelfItem() instanceof FavBook && dbId.equals(((FavBook) v.getShelfItem()).getDbId())) {
                    return v;
                }
            }
            return null;
        });
        ((View) item.getParent()).performLongClick();
        Dialog mgr = AppHost.await("book dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_download_book) != null ? d : null;
        });
        View entry = mgr.findViewById(R.id.txt_download_book);
        String label = ((android.widget.TextView) entry).getText().toString();
        entry.performClick();
        return label;
    }

    @Test
    public void vipDownloadsEveryUncachedChapterWithProgressAndCanPauseAndResume() throws Exception {
        MainActivity main = Screens.startMain();
        Screens.mineTab(main);

        // a visitor is no VIP: the download button offers the VIP upgrade instead
        NovelDetailActivity visitorDetail = openDetail("257__xd1002");
        Dialog upgrade = AppHost.await("VIP upgrade offer", () -> {
            visitorDetail.findViewById(R.id.btn_download).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_tip) != null ? d : null;
        });
        assertEquals(0, cachedChapters("257__xd1002"));
        upgrade.dismiss();
        visitorDetail.finish();

        // sign in as the VIP user of the backend data
        Screens.useLocalAccount("vDemoReader03");
        main.findViewById(R.id.v_login).performClick();
        Activity login = AppHost.open(AppHost.nextStarted("AuthUiActivity"));
        Screens.answerSignIn(login);
        AppHost.await("signed in", login::isFinishing);

        // download from the detail page: all 5 chapters, progress in its dialog, done on the shelf
        NovelDetailActivity detail = openDetail("257__xd1002");
        detail.findViewById(R.id.btn_download).performClick();
        Dialog progress = AppHost.await("download dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.txt_download_persent) != null ? d : null;
        });
        AppHost.await("shelf told it is done", () -> {
            skipChapterPause();
            return Screens.shown("<<星海归途>>离线缓存完成！").equals(Screens.lastToast());
        });
        assertEquals(5, cachedChapters("257__xd1002"));
        AppHost.screenshot(detail, "download-1-detail-done");
        Screens.screenshot(progress, "download-1-dialog-done");
        assertTrue(XApp.getInstance().getDBHelper().loadAllDowloadBooks().isEmpty());
        detail.finish();

        // pause from the shelf while the second chapter waits, then resume: only the uncached chapters follow
        detail = openDetail("257__xd1004");
        detail.findViewById(R.id.btn_download).performClick();
        AppHost.await("first chapter", () -> {
            try {
                return cachedChapters("257__xd1004") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        detail.finish();
        FavBook onShelf = com.app.base.content.ShelfDataHelper.getAllShelfBooks(com.milevia.firebase.AccountSyncService.getCurrentUserID())
                .stream().filter(b -> "257__xd1004".equals(b.getSrcId())).findFirst().get();
        String dbId = onShelf.getDbId();
        assertEquals(Screens.shown("暂停缓存"), toggleOnShelf(main, dbId));
        AppHost.await("paused", () -> main.getDownloadState(dbId) == null);
        AppHost.await("worker stopped", () -> {
            skipChapterPause();
            return Thread.getAllStackTraces().values().stream().noneMatch(s -> java.util.Arrays.stream(s)
                    .anyMatch(e -> e.getClassName().startsWith("com.download.DownloadServiceThread$WorkRunnable")));
        });
        AppHost.screenshot(main, "download-2-shelf-paused");
        assertEquals(1, cachedChapters("257__xd1004"));
        assertEquals(Screens.shown("缓存全本"), toggleOnShelf(main, dbId));
        AppHost.await("resumed download done", () -> {
            skipChapterPause();
            return Screens.lastToast() != null && Screens.lastToast().equals(Screens.shown("<<江湖夜雨十年灯>>离线缓存完成！"));
        });
        assertEquals(5, cachedChapters("257__xd1004"));
        assertNull(main.getDownloadState(dbId));
    }
}
