/*
 * Scrapes a book's metadata and full chapter list from one HTML source with Jsoup, and downloads
 * chapter pages from it. doWork is the single parsing path behind both getBook and
 * getSplitDirectoryFromNetSync. It fetches the book page and fills a BookData, keeping a fallback
 * value for each field that fails to parse. It then stores all chapters as one unsplit directory,
 * caches that directory and saves the book locally. Chapter fetching joins the base URL, the book
 * path and the chapter URL, then passes the page to the inherited parse-and-save logic.
 */
package com.app.base.content.blnovel;

import androidx.annotation.NonNull;

import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookSource;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.net.NetWorkUtil;
import com.milevia.db.BookData;
import com.milevia.ui.XApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BLNovelBookContentFetcher extends BaseBookContentFetcher {

    /**
     * The "12:00" appended below parses as noon of that day.
     */
    private static DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BLNovelBookContentFetcher() {
        super(BookSource.BOOK_SRC_BLNovel);
    }

    private BookData doWork(String bookId, ReadDirInfo info) throws FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, FormatUnsupportedException {
        BookData data = null;
        // The source id is forced to start with "/" so it joins cleanly to the base URL; for
        // example, "abc" becomes base + "/abc".
        String srcId = getSourceBookId(bookId);
        if (!srcId.startsWith("/")) {
            srcId = "/" + srcId;
        }
        String url = getFirstBaseUrl() + srcId;

        String content;
        try {
            content = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new BookOffLineException(bookId);
        }

        // Any exception in this block, including one from the database write, is rethrown as
        // NetErrorTimeoutException, so callers cannot tell parse errors from network errors.
        try {
            Document document = Jsoup.parse(content);
            String title = document.select("div[class=mulus]").select("h1").text().trim();
            String cover = document.select("div[class=mulus]").select("div[class=ycimg]").select("img").attr("src").trim();
            // This fallback brief is kept when the intro block is missing or is empty after its
            // label prefix is removed.
            String brief = "作者忙着搞基，连个简介都没写";
            try {
                String intro = document.select("div[class=art_intro]").text().trim();
                intro = intro.replace("作品简介：", "");
                if (!intro.isEmpty()) {
                    brief = intro;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String author = "搞基达人";
            try {
                // The author is the first span of the first art_info block; if that element is
                // missing, the default text is kept.
                author = document.select("div[class=art_info]").get(0).select("span").get(0).text().trim();
            } catch (Exception e) {

            }

            // If the word count cannot be parsed, the random value set here is kept, in the range
            // 50000 to 149999.
            int wordcount = new Random(System.currentTimeMillis()).nextInt(100000) + 50000;
            try {
                wordcount = Integer.parseInt(document.select("div[class=art_info]").get(0).select("span").get(1).text().trim());

            } catch (Exception e) {

            }

            boolean isFinish = false;
            try {
                // The book counts as finished when the first span of the second art_info block
                // contains "完结".
                isFinish = document.select("div[class=art_info]").get(1).select("span").get(0).text().trim().contains("完结");
            } catch (Exception e) {

            }

            // Stays -1 when the date is missing or cannot be parsed.
            long lastUpdate = -1;
            try {
                String lastUpdateStr = document.select("div[class=art_info]").get(1).select("span").get(1).text().trim() + " 12:00";
                // The date is parsed under a lock because the shared static SimpleDateFormat is
                // not thread-safe. The result is stored in seconds.
                synchronized (simpleDateFormat) { lastUpdate = simpleDateFormat.parse(lastUpdateStr).getTime() / 1000; }
            } catch (Exception e) {

            }

            brief = BaseBookContentFetcher.formatBrief(brief);

            data = new BookData();
            data.setSrcId(bookId);
            data.setBrief(brief);
            data.setFinished(isFinish);
            data.setLastUpdateTime(lastUpdate);
            data.setSrc_type(getType());
            data.setWords(wordcount);
            data.setTitle(title);
            data.setAuthor(author);
            data.setCateName("耽美");


            // Every known base URL is stripped from the cover source, so absolute and relative
            // sources both end up as a bare path. That path is then prefixed with the first base
            // URL.
            for (String originUrl :
                    parser.getBaseUrl()
            ) {
                cover = cover.replace(originUrl, "");

            }

            if (!cover.startsWith("/")) {
                cover = "/" + cover;
            }
            data.setCover(getFirstBaseUrl() + cover);


            Elements chapterList = document.select("td[class=ccss]");
            List<Chapter> chapters = new ArrayList<>();
            for (Element item :
                    chapterList) {
                Elements element;
                element = item.select("a");
                // Cells without a link are skipped, so chapter numbering counts only real
                // chapters.
                if (element.isEmpty()) {
                    continue;
                }
                Chapter chapter = new Chapter();
                chapter.id = element.attr("href").replace(".html", "");
                // Chapters are numbered in sequence; for example, the third link is named "第3章 "
                // followed by its text.
                chapter.name = "第" + (chapters.size() + 1) + "章 " + element.text().trim();
                chapter.setUrl(element.attr("href").replace(getFirstBaseUrl(), ""));
                chapters.add(chapter);
            }

            // When called from getBook, a new directory info is created here. The split-directory
            // path passes its own instance instead, so the caller sees the chapters added below.
            if (info == null) {
                info = ReadDirInfo.create(data, parser.getDefaultDirPath());
            }
            // An empty directory id and a null next split mark the list as a single, complete
            // directory.
            info.setDirId("");
            info.addData(chapters);
            info.setNextSplitDir(null);
            // The directory is cached under the book's db id before the book itself is saved.
            cacheDir(data.getDbIdSafty(), info);
            data.setLastSyncTime(System.currentTimeMillis() / 1000);

            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(data);

        } catch (Exception e) {
            throw new NetErrorTimeoutException();
        }

        return data;
    }


    /**
     * Always parses the page fresh, with a new directory info.
     */
    @Override
    public BookData getBook(String bookId) throws FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, FormatUnsupportedException {
        return doWork(bookId, null);
    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return false;
    }

    @Override
    protected boolean preParseChapterContent(String srcId, Document originDoc) throws BookOffLineException {
        return true;
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData data, Chapter chapter) throws NetErrorTimeoutException, ChapterContentErrorException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String content;
        String url = chapter.getUrl();
        // A chapter with no URL fails before any request is made.
        if (url.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }

        String srcId = getSourceBookId(data.getSrcId());
        // The book path gets exactly one leading slash and no trailing slash; for example, "b/"
        // becomes base + "/b". The chapter URL, with its own leading slash, is then appended.
        String baseUrl = getFirstBaseUrl() + (srcId.startsWith("/") ? srcId : "/" + srcId);
        baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;

        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        String netUrl = baseUrl + url;


        try {
            content = NetWorkUtil.getNetString(netUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        saveCache(data, chapter, parseChapterContent(srcId, chapter, content, data.getTitle()));
    }


    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String dirId) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, FormatUnsupportedException {
        // dirId is not used: the whole book page is fetched again, and the fresh info filled by
        // doWork is returned.
        ReadDirInfo info = ReadDirInfo.create(book, parser.getDefaultDirPath());
        doWork(book.getSrcId(), info);
        return info;
    }
}
