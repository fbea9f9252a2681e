/*
 * Runs each site in SITES through the content fetchers the way the app calls them: search when the
 * site allows it, load the server book, read its directory, fetch the last chapter and check the
 * text written to the local cache. A failure in one site is recorded and the loop moves on, so a
 * single run reports every broken site at once. Sites with search off skip the search and use
 * fixed book ids instead. The backend must be started first, and the AWS client must be ready
 * before any fetcher is called.
 */
package com.milevia.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.ReadDirInfo;
import com.app.base.content.Chapter;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.milevia.AppHost;
import com.milevia.HostRunner;
import com.milevia.db.BookData;
import com.milevia.ui.XApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The novel-site stand-in through every content fetcher, called as the app calls them. */
@RunWith(HostRunner.class)
public class NovelSitesTest {
    /**
     * Site ids checked in this order; each one must map to a content fetcher in
     * BookContentFetcherCollection.
     */
    private static final int[] SITES = {3, 4, 6, 7, 9, 16, 19, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 257};

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void everyFetcherSearchesLoadsBookDirectoryAndChapter() throws Exception {
        // The fetchers reach the backend through this client, so the test waits until its state
        // check reports ready before the first site.
        XApp.getInstance().initAWSClient("test");
        AppHost.await("AWS client", () -> XApp.getInstance().checkAWSClientState());
        List<String> failures = new ArrayList<>();
        for (int site : SITES) {
            // Throwable is caught so that failed assertions (AssertionError) are collected per
            // site as "site: error" instead of ending the loop.
            try {
                checkSite(site);
            } catch (Throwable e) {
                failures.add(site + ": " + e);
            }
        }
        // All collected failures are joined one per line into the message, and the test fails if
        // any site failed.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static void checkSite(int site) throws Exception {
        String bookId;
        // Expected title for every searchable site and for site 16; site 257 replaces it below.
        String title = "星河旅人";
        if (BookContentFetcherCollection.getContentFetcher(site).searchEnabled()) {
            // the first page, as SearchResultListActivity asks for it (no next path yet)
            ListBookMsg hits = BookContentFetcherCollection.doSearch(site, "星河", null);
            assertEquals("hits", 1, hits.getData().size());
            ListBook hit = hits.getData().get(0);
            assertEquals(title, hit.getTitle());
            // the author comes from its own cell (sites whose result rows show none leave it empty)
            assertTrue(hit.getAuthor(), hit.getAuthor() == null || hit.getAuthor().isEmpty() || hit.getAuthor().equals("林听雨"));
            bookId = hit.getBookid();
            // A keyword no site has must give an empty list, not null or an exception.
            assertTrue(BookContentFetcherCollection.doSearch(site, "没有这本书", null).getData().isEmpty());
        } else {
            // 16 and 257 are set up with search off in BookContentFetcherCollection.Init
            assertTrue(BookContentFetcherCollection.doSearch(site, "星河", null).getData().isEmpty());
            // Ids take the form "<site>__<path on that site>"; getServerBook and
            // getContentFetcher(bookId) read the site from this prefix.
            bookId = site == 16 ? "16__/book/3333/" : "257__xd1001";
            title = site == 16 ? title : "青云剑歌";
        }
        BookData book = BookContentFetcherCollection.getServerBook(bookId);
        assertEquals(title, book.getTitle());
        if (book.getSrcId() == null) {
            book.setSrcId(bookId);
        }
        // The fetcher is chosen by the book id here, not by the site number, so a wrong id prefix
        // would reach the wrong site.
        ReadDirInfo dir = BookContentFetcherCollection.getContentFetcher(bookId).getDirectoryFromPrimaryCacheSync(book, null);
        List<Chapter> chapters = dir.getRealChapterList();
        assertFalse("directory", chapters.isEmpty());
        // The last chapter is fetched, so the directory must be complete to its end.
        Chapter last = chapters.get(chapters.size() - 1);
        BookContentFetcherCollection.getChapterContentFromNetSync(book, last);
        // The cached chapter file is read as UTF-16LE; with any other encoding the contains check
        // below would fail.
        String text = new String(Files.readAllBytes(Paths.get(BookContentFetcherCollection.getChapterLocalCachePath(book, last))),
                StandardCharsets.UTF_16LE);
        // Site 257 serves a different book, so it is checked against a different phrase.
        assertTrue(last.getName() + ": " + text, text.contains(site == 257 ? "沉寂百年的落霞秘境即将开启" : "坐标指向的地方，是一片"));
    }
}
