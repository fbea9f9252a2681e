package com.milevia.download;

import static com.milevia.account.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookUtil;
import com.app.base.content.Chapter;
import com.app.base.dialog.FavBookMgrDialog;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.MainActivity;
import com.milevia.account.Screens;
import com.milevia.db.BookData;
import com.milevia.reader.R;
import com.milevia.store.Tab1ShelfFragment;
import com.milevia.ui.NovelDetailActivity;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Offline download of a book behind the VIP check, its progress on detail page and shelf, pause and resume. */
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

    /** Whether the stack is that of the download worker (a running chapter loop). */
    private static boolean inWorker(StackTraceElement[] stack) {
        return java.util.Arrays.stream(stack).anyMatch(e -> e.getClassName().startsWith("com.download.DownloadServiceThread$WorkRunnable"));
    }

    /**
     * The download worker's thread while it pauses between two chapters (8-37 s), or null. Only the worker's own sleep
     * counts: one inside a fetch (a library's retry) may set the interrupt again, which then fails the fetch.
     */
    private static Thread pausingWorker() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = t.getValue();
            if (s.length > 1 && "sleep".equals(s[0].getMethodName()) && inWorker(new StackTraceElement[] {s[1]})) {
                return t.getKey();
            }
        }
        return null;
    }

    /**
     * Skips the worker's pause between chapters, which it ends itself when interrupted; waits until it has taken the
     * interrupt (its flag cleared), so that a second one cannot reach its next chapter's fetch.
     */
    private static void skipChapterPause() {
        Thread worker = pausingWorker();
        // still asleep: a pause that has just ended is left alone, so the interrupt cannot reach the next fetch
        if (worker != null && worker.getState() == Thread.State.TIMED_WAITING) {
            worker.interrupt();
            long end = System.nanoTime() + 5_000_000_000L;
            while (worker.isInterrupted() && System.nanoTime() < end) {
                Thread.onSpinWait();
            }
        }
    }

    private static NovelDetailActivity openDetail(String srcId) throws Exception {
        NovelDetailActivity detail = AppHost.open(NovelDetailActivity.Instance(XApp.getInstance(), srcId, null));
        AppHost.await("book loaded", () -> detail.findViewById(R.id.btn_download).isEnabled() && text(detail, R.id.btn_download).length() > 0);
        return detail;
    }

    /** Long-presses the book on the shelf tab and taps the download / pause entry of its dialog; returns the entry's label. */
    private static String toggleOnShelf(MainActivity main, String title) {
        View shelf = Screens.tab(main, R.id.RadioButtonShelf, Tab1ShelfFragment.class).getView();
        AppHost.await("book on the shelf", () -> Screens.shelfItem(shelf, title)).performLongClick();
        View entry = AppHost.await("book dialog", () -> Screens.dialogView(main, FavBookMgrDialog.class, R.id.txt_download_book));
        String label = AppHost.shownTexts(entry).get(0);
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
        Screens.signIn(main, "vDemoReader03");

        // download from the detail page: all 5 chapters, their count in its progress dialog, which closes when done
        NovelDetailActivity detail = openDetail("257__xd1002");
        detail.findViewById(R.id.btn_download).performClick();
        // the progress dialog opens first, the loading dialog of the shelf write over it
        Dialog progress = AppHost.await("download dialog", () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.txt_download_persent) != null).findFirst().orElse(null));
        android.widget.TextView count = progress.findViewById(R.id.txt_download_persent);
        AppHost.await("done", () -> {
            skipChapterPause();
            return !progress.isShowing() && Screens.shown("下载完成. . . ").equals(Screens.lastToast());
        });
        assertEquals("下载进度：5/5章", AppHost.shownTexts(count).get(0));
        Screens.screenshot(progress, "download-1-dialog-done");
        assertEquals(5, cachedChapters("257__xd1002"));
        assertTrue(XApp.getInstance().getDBHelper().loadAllDowloadBooks().isEmpty());
        detail.finish();

        // a book with an empty chapter, whose fetch fails: not reported complete, the record an earlier run saved stays
        String failingId = com.milevia.bean.BookIds.makeDbId("雾城旧事", "林晚舟");
        XApp.getInstance().getDBHelper().insertOrUpdateDownloadBook(failingId, "257__xd1007");
        detail = openDetail("257__xd1007");
        detail.findViewById(R.id.btn_download).performClick();
        Dialog failing = AppHost.await("download dialog", () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d != progress && d.findViewById(R.id.txt_download_persent) != null).findFirst().orElse(null));
        AppHost.await("download ended", () -> {
            skipChapterPause();
            return !failing.isShowing() && Thread.getAllStackTraces().values().stream().noneMatch(DownloadTest::inWorker);
        });
        assertTrue("saved download record deleted", XApp.getInstance().getDBHelper().loadAllDowloadBooks().stream()
                .anyMatch(b -> failingId.equals(b.getDbId())));
        assertEquals(Screens.shown("下载失败"), Screens.lastToast());
        detail.finish();

        // pause from the shelf while the worker waits between chapters, then resume: only the uncached chapters follow
        detail = openDetail("257__xd1004");
        detail.findViewById(R.id.btn_download).performClick();
        AppHost.await("worker between chapters", DownloadTest::pausingWorker);
        int before = cachedChapters("257__xd1004");
        assertTrue(before > 0 && before < 5);
        detail.finish();
        String dbId = com.app.base.content.ShelfDataHelper.getAllShelfBooks(com.milevia.firebase.AccountSyncService.getCurrentUserID())
                .stream().filter(b -> "257__xd1004".equals(b.getSrcId())).findFirst().get().getDbId();
        assertEquals("暂停缓存", toggleOnShelf(main, "江湖夜雨十年灯"));
        AppHost.await("paused", () -> main.getDownloadState(dbId) == null);
        AppHost.await("worker stopped", () -> {
            skipChapterPause();
            return Thread.getAllStackTraces().values().stream().noneMatch(DownloadTest::inWorker);
        });
        AppHost.screenshot(main, "download-2-shelf-paused");
        assertEquals(before, cachedChapters("257__xd1004"));
        assertEquals("缓存全本", toggleOnShelf(main, "江湖夜雨十年灯"));
        AppHost.await("resumed download done", () -> {
            skipChapterPause();
            return Screens.lastToast() != null && Screens.lastToast().equals(Screens.shown("<<江湖夜雨十年灯>>离线缓存完成！"));
        });
        assertEquals(5, cachedChapters("257__xd1004"));
        assertNull(main.getDownloadState(dbId));
    }
}
