/*
 * Scrapes one HTML novel site with Jsoup to supply book metadata, the chapter directory, chapter
 * text and search results to the base fetcher. getBook and getSplitDirectoryFromNetSync both run
 * doWorkInfo, which downloads a book's index page and reads the page's meta tags into a BookData.
 * It also parses and caches the chapter list, stores linked books as recommendations and saves the
 * book record. Chapter pages are fetched by joining the first base URL with each chapter's
 * site-relative URL. doSearch turns the search result page into ListBook entries whose ids use the
 * same "<type>__/<digits>/<digits>/" form that doWorkInfo later resolves.
 */
package com.app.base.content.dingd;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookSource;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.net.NetWorkUtil;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DingDBookContentFetcher extends BaseBookContentFetcher {
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static, so every instance shares it; SimpleDateFormat keeps mutable parse state, which is
     * why doWorkInfo locks on it while parsing.
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * Finds a book path such as "/html/12/345/" inside a longer link; callers drop "/html" to get
     * the "/12/345/" form used in source ids.
     */
    Pattern bookPathPattern = Pattern.compile("/html/\\d+/\\d+/");

    public DingDBookContentFetcher() {
        super(BookSource.BOOK_SRC_dingd);
    }

    @Override
    public BookData getBook(String bookid) throws
            NetErrorTimeoutException, BookOffLineException,
            BookParamErrorException, FormatUnsupportedException {
        // A missing or unparseable index page surfaces as DirectoryNotFoundException and is
        // reported to callers as the book being offline.
        try {
            return doWorkInfo(bookid, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(bookid);
        }

    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter)
            throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException,
            DirectoryNotFoundException, FormatUnsupportedException {
        String bookid = getSourceBookId(bookData.getSrcId());

        if (bookid.startsWith("/")) {
            bookid = bookid.replaceFirst("/", "");
        }
        if (bookid.endsWith("/")) {
            bookid = bookid.substring(0, bookid.length() - 1);
        }
        String url = getFirstBaseUrl();
        String chapterUrl = chapter.getUrl();
        if (chapterUrl.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }
        // Joins with exactly one slash: a chapter URL of "/a/b.html" or "a/b.html" both give base
        // + "/a/b.html".
        url = url + "/" + (chapterUrl.startsWith("/") ? chapterUrl.substring(1) : chapterUrl);

        String html = null;
        try {
            // Only a not-found response becomes a chapter error; timeouts propagate as
            // NetErrorTimeoutException.
            html = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }

        // The parsed text is written to the cache only when parsing returns without throwing.
        String content = parseChapterContent(getSourceBookId(bookData.getSrcId()), chapter, html, bookData.getTitle());
        saveCache(bookData, chapter, content);
    }

    private BookData doWorkInfo(String bookid,
                                @Nullable ReadDirInfo topDirInfo)
            throws BookParamErrorException,
            FormatUnsupportedException,
            NetErrorTimeoutException,
            BookOffLineException,
            DirectoryNotFoundException {
        String sourceBookId = getSourceBookId(bookid);

        // Whatever getSourceBookId returns loses one leading and one trailing slash, so "/12/345/"
        // becomes "12/345" and the URL below ends in "/html/12/345/".
        if (sourceBookId.startsWith("/")) {
            sourceBookId = sourceBookId.replaceFirst("/", "");
        }
        if (sourceBookId.endsWith("/")) {
            sourceBookId = sourceBookId.substring(0, sourceBookId.length() - 1);
        }
        String url = getFirstBaseUrl() + "/html/" + sourceBookId + "/";
        String html;
        try {
            html = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            // A not-found index page is turned into DirectoryNotFoundException, which getBook
            // converts to BookOffLineException.
            throw new DirectoryNotFoundException(bookid);
        }

        Element doc = null;
        try {
            doc = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (doc == null) {
            throw new DirectoryNotFoundException(bookid);
        }

        String cover = "";
        try {
            cover = doc.select("meta[property=og:image]").attr("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes a relative cover absolute. An empty cover stays empty.
        if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
            cover = getFirstBaseUrl() + (cover.startsWith("/") ? cover : "/" + cover);
        }

        String title = null;
        String author = null;
        String cate = "";
        boolean isfinish = false;

        try {
            title = doc.select("meta[property=og:title]").attr("content");
            author = doc.select("meta[property=og:novel:author]").attr("content");
        } catch (Exception e) {

        }

        try {
            cate = doc.select("meta[property=og:novel:category]").attr("content");
        } catch (Exception e) {

        }

        try {
            // Any status text lacking the serializing marker counts as finished; with no status
            // tag attr yields an empty string, so the book is marked finished.
            isfinish = !doc.select("meta[property=og:novel:status]").attr("content").contains("连载");
        } catch (Exception e) {

        }


        // Stays -1 when the update tag is absent or does not match "yyyy-MM-dd HH:mm"; otherwise
        // it holds epoch seconds.
        long updateTime = -1;
        try {
            Date date = new Date();
            String dateStr = doc.select("meta[property=og:novel:update_time]").attr("content");
            // Locked because the formatter is a static instance shared across threads.
            synchronized (updateDateFormat) { date = updateDateFormat.parse(dateStr); }
            updateTime = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The placeholder survives only if the select chain throws; a missing intro div gives an
        // empty string from text() instead.
        String brief = "作者太懒了，连简介都懒得写咯!";
        try {
            brief = doc.select("div[id=intro]")
                    .text()
                    .trim()
                    .replace("简介：", "");
        } catch (Exception e) {

        }

        BookData data = new BookData();
        data.setSrc_type(getType());
        data.setSrcId(bookid);
        data.setAuthor(author);
        data.setBrief(formatBrief(brief));
        data.setCateName(cate);
        data.setCover(cover);
        data.setTitle(title);
        data.setWords(0);
        data.setDirId(null);
        data.setLastUpdateTime(updateTime);
        // Seconds, matching the unit of updateTime.
        data.setLastSyncTime(System.currentTimeMillis() / 1000);
        data.setFinished(isfinish);
        System.gc();

        List<Chapter> dirs = new ArrayList<>();
        List<Chapter> removeList = new ArrayList<>();


        try {
            Elements div = doc.select("div[class=listmain]");
            Elements es = div.select("dd");
            for (int i = 0; i < es.size(); i++) {
                try {
                    Element e = es.get(i);
                    Elements as = e.select("a");
                    String href = as.attr("href");
                    String name = as.text().trim();
                    // Entries without a link or a visible name are skipped rather than stored as
                    // blank chapters.
                    if (TextUtils.isEmpty(href) || TextUtils.isEmpty(name)) {
                        continue;
                    }
                    Chapter c = new Chapter();
                    c.name = name;
                    // Removing every configured base URL leaves site-relative links, which
                    // getChapterContentFromNetAndSaveSync later rejoins with the first base URL.
                    for (String s : parser.getBaseUrl()) {
                        href = href.replace(s, "");
                    }
                    c.setUrl(href);
                    // The id is the file name between the last "/" and the last ".";
                    // "/12/345/6789.html" gives "6789". A link with no "." makes substring throw,
                    // and the catch below skips that one entry.
                    c.id = href.substring(href.lastIndexOf("/") + 1, href.lastIndexOf("."));

                    dirs.add(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Mirrors the list from both ends: entry i is compared with entry n-1-i until the
            // first mismatch or the middle, and that many entries are then dropped from the head. For
            // [C,B,A,x,y,A,B,C] the three leading entries go. Matching depends on Chapter.equals.
            for (int i = 0; i < dirs.size() / 2; i++) {
                Chapter front = dirs.get(i);
                Chapter behind = dirs.get(dirs.size() - 1 - i);
                if (front.equals(behind)) {
                    removeList.add(front);
                } else {
                    break;
                }
            }

            // Removes as many head entries as the mirror scan matched; only the count matters, not
            // which objects were collected.
            for (int i = 0; i < removeList.size(); i++) {
                dirs.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When called from getSplitDirectoryFromNetSync the caller's object is filled here, so the
        // caller sees the chapters added below.
        ReadDirInfo init;
        if (topDirInfo == null) {
            init = ReadDirInfo.create(data, parser.getDefaultDirPath());
        } else {
            init = topDirInfo;
        }
        init.addData(dirs);
        // The whole directory comes from one page, so no further split is chained.
        init.setNextSplitDir(null);

        // Cached under the book's database id before the recommendations and the book record are
        // written.
        cacheDir(data.getDbIdSafty(), init);

        //执行相似推荐
        Elements elements = doc.select("div[class=link]");
        elements = elements.select("a");
        for (int i = 0; i < elements.size(); i++) {
            Element e = elements.get(i);
            String url2 = e.attr("href");

            // Absolute links lose any configured base URL so the path pattern can be matched on
            // the relative remainder.
            if (url2.startsWith("http")) {
                for (String s : parser.getBaseUrl()) {
                    url2 = url2.replace(s, "");
                }
            }
            Matcher matcher = bookPathPattern.matcher(url2);
            if (matcher.find()) {
                // "/html/12/345/" becomes "/12/345/", the same form doSearch builds for book ids.
                url2 = url2.substring(matcher.start(), matcher.end()).replace("/html", "");
                if (TextUtils.isEmpty(url2)) {
                    continue;
                }
                RecommendBook book = new RecommendBook();
                book.setAuthor("");
                book.setBrief("");
                book.setCateName("");
                book.setCover("");
                // The id form lets getBook open a recommended book the same way as a search hit.
                book.setSrcId(getType() + "__" + url2);
                // Links each recommendation to the current book through its database id; style 1
                // is set on every entry from this page.
                book.setrId(data.getDbIdSafty());
                book.setName(e.text());
                book.setStyle(1);
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(book);
            }
        }

        // The book record is written after the directory cache and recommendations; exceptions
        // from the recommendation loop are not caught here and end the call before this save.
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(data);
        return data;
    }

    @Override
    protected boolean preParseChapterContent(String content, Document doc) throws BookOffLineException {
        // Every downloaded chapter page is accepted without a pre-check.
        return true;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData data) {
        // Any metadata returned by doWorkInfo is accepted as valid.
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String id) throws NetErrorTimeoutException,
            DirectoryNotFoundException, BookOffLineException, BookParamErrorException
            , FormatUnsupportedException {
        // A fresh directory object is filled by doWorkInfo and returned; the call also re-fetches
        // and re-saves the book record and its recommendations.
        ReadDirInfo top = ReadDirInfo.create(book, parser.getDefaultDirPath());
        doWorkInfo(book.getSrcId(), top);
        return top;
    }

    @Override
    public ListBookMsg doSearch(String key, String next) throws NetErrorTimeoutException {
        String baseUrl;
        try {
            // Without a usable base URL the search returns an empty message instead of throwing.
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }

        String targetSearchPath;
        try {
            // The query is percent-encoded as GB2312; if that charset is unavailable the raw key
            // is appended unencoded.
            targetSearchPath = parser.getSearchUrl() + "&q=" + URLEncoder.encode(key, "gb2312");
        } catch (UnsupportedEncodingException e) {
            targetSearchPath = parser.getSearchUrl() + "&q=" + key;
        }
        String url;
        // Joins base and search path with exactly one slash whether or not the configured path
        // starts with one.
        if (targetSearchPath.startsWith("/")) {
            url = baseUrl + targetSearchPath;
        } else {
            url = baseUrl + "/" + targetSearchPath;
        }


        String html = null;
        try {
            html = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            // A not-found search page yields an empty result; timeouts still propagate to the
            // caller.
            return new ListBookMsg();
        }

        try {
            ListBookMsg msg = new ListBookMsg();

            Document doc = Jsoup.parse(html);
            // Elements is itself an ArrayList of Element, so the selection is assigned directly.
            ArrayList<Element> bookList = doc.select("div[class=so_list bookcase]").select("div[class=bookbox]");

            List<ListBook> arr = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");

            for (Element e : bookList) {
                String cover = e.select("div[class=bookimg]").select("img").attr("src");

                if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
                    cover = cover.startsWith("/") ? (baseUrl + cover) : (baseUrl + "/" + cover);
                }
                // Placeholder images whose URL contains "nocover." are stored as an empty cover.
                cover = cover.contains("nocover.") ? "" : cover;
                String title = e.select("h4[class=bookname]").text();

                String href = e.select("h4[class=bookname]").select("a").attr("href");
                if (href.startsWith("http")) {
                    for (String s : parser.getBaseUrl()) {
                        href = href.replace(s, "");
                    }
                }
                Matcher matcher = bookPathPattern.matcher(href);
                // Results whose link has no "/html/<digits>/<digits>/" path are dropped, since no
                // book id can be built for them.
                if (!matcher.find()) {
                    continue;
                }
                href = href.substring(matcher.start(), matcher.end()).replace("/html", "");
                String author = e.select("div[class=author]").text().replace("作者：", "");
                String cate = e.select("div[class=cat]").text().replace("分类：", "");

                ListBook d = new ListBook();

                String latestTitle = "";
                Elements latestH = e.select("div[class=update]");
                String latestUrl = "";
                try {
                    latestTitle = latestH.select("a").text();
                    latestUrl = latestH.select("a").attr("href");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (latestUrl.startsWith("http")) {
                    for (String s : parser.getBaseUrl()) {
                        latestUrl = latestUrl.replace(s, "");
                    }
                }

                d.setAuthor(author);
                d.setCover(cover);
                // Gives ids like "<type>__/12/345/", which doWorkInfo later turns back into the
                // index URL.
                d.setBookid(getType() + "__" + href);
                d.setTitle(title);
                d.setSrc_type(getType());
                d.setCateName(cate);
                Chapter latestChapter = new Chapter();
                d.setLastestChapter(latestChapter);
                latestChapter.setName(latestTitle);
                latestChapter.setUrl(latestUrl);
                // The latest chapter's id is its full relative URL, unlike directory chapters
                // whose id is only the file name.
                latestChapter.setId(latestUrl);
                // The search page supplies no usable update time, so it is left at 0; the brief is
                // the result's paragraph text.
                d.setLastUpdateTime(0);
                d.setBrief(e.select("p").text());
                arr.add(d);
            }

            // No next-page token is set, so callers get a single page of results.
            msg.setNext(null);
            msg.setData(arr);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing failure discards partial results and returns an empty message.
            return new ListBookMsg();
        }
    }
}
