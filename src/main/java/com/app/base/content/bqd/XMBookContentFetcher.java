/*
 * Scrapes one novel website's HTML with Jsoup to supply book metadata, chapter directories, search
 * results and chapter text. getBook and getSplitDirectoryFromNetSync both go through doWorkInfo,
 * which downloads a book's detail page and hands it to parseBookData. parseBookData reads the
 * metadata, collects the chapter links into a ReadDirInfo and caches it, then stores related books
 * and the book itself in the database. doSearch either parses a result list or, when the response
 * is a detail page, reuses parseBookData. Chapter text is downloaded here and then passed to the
 * inherited parseChapterContent and saveCache.
 */
package com.app.base.content.bqd;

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

public class XMBookContentFetcher extends BaseBookContentFetcher {

    public XMBookContentFetcher() {
        super(BookSource.BOOK_SRC_xiaomi);
    }

    enum PageType {
        PageType_BookDetail,
        PageType_SearchList,
        PageType_TopList,
        PageType_Home,
        PageType_CommonList,
        PageType_Unknown,
    }

    /**
     * A page counts as a book detail page only when it has both a meta tag whose content is
     * "novel" and an og:novel:read_url property. Otherwise a div whose class attribute is exactly
     * "mySearch" marks a search list, and any other page is Unknown.
     */
    private PageType checkPageType(Document document) {
        if (!document.select("meta[content=novel]").isEmpty()
                && !document.select("meta[property=og:novel:read_url]").isEmpty()) {
            return PageType.PageType_BookDetail;
        }

        if (!document.select("div[class=mySearch]").isEmpty()) {
            return PageType.PageType_SearchList;
        }

        return PageType.PageType_Unknown;
    }

    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * SimpleDateFormat keeps mutable parse state, so parseBookData parses with this shared static
     * instance only inside a block synchronized on it.
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * A match ends with the five characters of ".html", so callers cut at matcher.end() - 5 to
     * keep the "shu_<digits>" id, e.g. "/shu_123.html" gives substring(1, 8) = "shu_123".
     */
    Pattern bookUrlPattern = Pattern.compile("shu_\\d+.html");

    /**
     * Strips one leading and one trailing slash from the source id and appends ".html", so
     * "/shu_123/" becomes "shu_123.html" under the first base URL. Both a 404 and a failed parse
     * become DirectoryNotFoundException. The result may be null when parseBookData finds no book
     * id.
     */
    private BookData doWorkInfo(String sourceId, @Nullable ReadDirInfo nextDir) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        String bookId = getSourceBookId(sourceId);
        if (bookId.startsWith("/")) bookId = bookId.replaceFirst("/", "");
        if (bookId.endsWith("/")) bookId = bookId.substring(0, bookId.length() - 1);
        bookId += ".html";
        String netUrl = getFirstBaseUrl() + "/" + bookId;
        String data;
        try {
            data = NetWorkUtil.getNetString(netUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(sourceId);
        }
        Document document = null;
        try {
            document = Jsoup.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == document) {
            throw new DirectoryNotFoundException(sourceId);
        }
        return parseBookData(document, nextDir);
    }

    /**
     * Returns null before building or storing anything when the read URL holds no book id.
     * Otherwise it writes the directory cache, the recommended books and the book as side effects.
     */
    private BookData parseBookData(Document document, ReadDirInfo nextDir) throws FormatUnsupportedException {
        String readUrl = document.select("meta[property=og:novel:read_url]").attr("content");
        // String.replace removes every occurrence of each base URL, which leaves a site-relative
        // path for the id match.
        if (readUrl.startsWith("http")) {
            for (String url : parser.getBaseUrl()) {
                readUrl = readUrl.replace(url, "");
            }
        }
        Matcher matcher = bookUrlPattern.matcher(readUrl);
        String _bookid;
        if (!matcher.find()) return null;
        _bookid = readUrl.substring(matcher.start(), matcher.end() - 5);

        String _coverUrl = "";
        try {
            _coverUrl = document.select("meta[property=og:image]").attr("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A relative cover path is made absolute with the first base URL, adding the slash only
        // when the path lacks one.
        if (!TextUtils.isEmpty(_coverUrl) && !_coverUrl.toLowerCase().startsWith("http")) {
            _coverUrl = getFirstBaseUrl() + (_coverUrl.startsWith("/") ? _coverUrl : "/" + _coverUrl);
        }

        String _title = null, _author = null;
        try {
            _title = document.select("meta[property=og:title]").attr("content");
            _author = document.select("meta[property=og:novel:author]").attr("content");
        } catch (Exception e) {
        }

        String _category = "";
        try {
            _category = document.select("meta[property=og:novel:category]").attr("content");
        } catch (Exception e) {
        }
        boolean _finished = false;
        try {
            String status = document.select("meta[property=og:novel:status]").attr("content");
            // Any status text without the ongoing-serial marker counts as finished, including the
            // empty string that Jsoup returns when the tag is missing.
            _finished = !status.contains("连载");
        } catch (Exception e) {
        }
        int _wordCount = 0;
        try {
            // When several spans match, text() joins them with spaces and parseInt throws. That
            // case, a missing span and a number too large for an int all leave the count at 0.
            _wordCount = Integer.parseInt(document.select("span:matches(字数：\\d+)").text().replace("字数：", ""));
        } catch (Exception e) {
        }
        String _banner = _coverUrl.contains("nocover") ? "" : _coverUrl;

        // Stored in seconds since the epoch. It stays -1 when the tag is missing or does not match
        // the "yyyy-MM-dd HH:mm" pattern.
        long _updateTime = -1;
        try {
            Date nowDate = new Date();
            String st = document.select("meta[property=og:novel:update_time]").attr("content");
            synchronized (updateDateFormat) { _updateTime = updateDateFormat.parse(st).getTime() / 1000; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String _brief;
        // A missing intro element yields an empty brief rather than an exception, so the fallback
        // text is used only when the selection itself throws.
        try {
            _brief = document.select("p[id=bookIntro]").text();
            _brief = _brief.trim().replace("简介：", "");
        } catch (Exception e) {
            _brief = "作者太懒了，连简介都懒得写咯!";
        }
        BookData book = new BookData();
        book.setSrc_type(getType());
        // The source id joins the source type and the "shu_<digits>" id with a double underscore.
        // doSearch builds ids the same way.
        book.setSrcId(getType() + "__" + _bookid);
        book.setAuthor(_author);
        book.setBrief(formatBrief(_brief));
        book.setCateName(_category);
        book.setCover(_banner);
        book.setTitle(_title);
        book.setWords(_wordCount);
        book.setDirId(null);
        book.setLastUpdateTime(_updateTime);
        book.setLastSyncTime(System.currentTimeMillis() / 1000);
        book.setFinished(_finished);

        System.gc();

        final List<Chapter> chapters = new ArrayList<>();
        final List<String> chapterURLs = new ArrayList<>();
        try {
            // 处理章节
            Elements latestTop = document.select("div[id=list-chapterAll]");
            Elements totalReadlist = latestTop.select("dl[class=panel-body panel-chapterlist]");
            Elements chapterList = totalReadlist.select("dd");
            for (Element ele : chapterList) {
                try {
                    Elements alinks = ele.select("a");
                    String __href = alinks.attr("href");
                    String __title = alinks.text().trim();
                    if (TextUtils.isEmpty(__href) || TextUtils.isEmpty(__title)) continue;
                    Chapter section = new Chapter();
                    section.name = __title;
                    if (__href.startsWith("http")) {
                        for (String url : parser.getBaseUrl()) {
                            __href = __href.replace(url, "");
                        }
                    }
                    section.setUrl(__href);
                    // The id is the file name between the last slash and the last dot, e.g.
                    // "/shu_123/4567.html" gives "4567". An href without a dot makes substring
                    // throw, and the per-entry catch then skips only that chapter.
                    section.id = __href.substring(__href.lastIndexOf("/") + 1, __href.lastIndexOf("."));
                    chapters.add(section);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Counts how many leading entries equal their mirror from the end (first with last,
            // second with second-to-last), stopping at the middle, and then drops that many from
            // the front. For [C, B, A, B, C], i reaches 2 and [A, B, C] remains.
            int i = 0;
            while (i < chapters.size() - 1 - i
                    && chapters.get(i).equals(chapters.get(chapters.size() - 1 - i))) {
                i++;
            }
            for (int j = 0; j < i; j++) chapters.remove(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // getBook passes null, so a new directory is created here. getSplitDirectoryFromNetSync
        // passes its own instance so that it can return the filled result.
        if (nextDir == null) {
            nextDir = ReadDirInfo.create(book, parser.getDefaultDirPath());
        }
        nextDir.addData(chapters);
        // The whole directory comes from this single page, so there is no further split directory
        // to load.
        nextDir.setNextSplitDir(null);                  // 无分页目录
        cacheDir(book.getDbIdSafty(), nextDir);

        List<Chapter> lastChapters = new ArrayList<>();
        // Walks backwards and keeps only indices above size - 5, so at most the last four chapters
        // are kept, newest first. With 10 chapters that is indices 9, 8, 7 and 6.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            if (i > chapters.size() - 5) {
                lastChapters.add(chapters.get(i));
            } else {
                break;
            }
        }
        book.setLastestChapters(lastChapters);

        // Each friend link that points to a book page becomes a RecommendBook tied to this book's
        // database id, with only the name and source id filled in. Links that do not match the
        // pattern are skipped.
        Elements relateBooks = document.select("div[class=panel-body panel-friendlink]")
                .select("a");
        for (Element ele : relateBooks) {
            String url;
            url = ele.attr("href");
            if (url.startsWith("http")) {
                for (String _url : parser.getBaseUrl()) {
                    url = url.replace(_url, "");
                }
            }
            matcher = bookUrlPattern.matcher(url);
            if (!matcher.find()) continue;
            url = url.substring(matcher.start(), matcher.end() - 5);
            if (TextUtils.isEmpty(url)) continue;
            RecommendBook recommend = new RecommendBook();
            String sid = getType() + "__" + url;
            recommend.setAuthor("");
            recommend.setBrief("");
            recommend.setCateName("");
            recommend.setCover("");
            recommend.setSrcId(sid);
            recommend.setrId(book.getDbIdSafty());
            recommend.setName(ele.text());
            recommend.setStyle(1);
            XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommend);
        }
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(book);

        return book;
    }

    @Override
    public ListBookMsg doSearch(String q, String nextUrl) throws NetErrorTimeoutException {
        String baseUrl;
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }

        String url;
        if (TextUtils.isEmpty(nextUrl)) {
            try {
                url = parser.getSearchUrl() + "?searchkey=" + URLEncoder.encode(q, "gb2312") + "&page=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = parser.getSearchUrl() + "?searchkey=" + q;
            }
        } else {
            url = nextUrl;
        }
        // The base URL is prefixed either way, and a slash is added only when the relative URL
        // lacks one.
        url = (url.startsWith("/") ? baseUrl : baseUrl + "/") + url;

        String data;
        try {
            data = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            // A 404 from the search request returns an empty result rather than an error.
            return new ListBookMsg();
        }
        ListBookMsg bookMsg = new ListBookMsg();
        try {
            Document document = Jsoup.parse(data);
            PageType pageType = checkPageType(document);
            // A detail-page response is fully parsed, which also caches its directory and saves
            // the book, and it comes back as a single-item result with no next page.
            if (pageType == PageType.PageType_BookDetail) {
                BookData book = parseBookData(document, null);
                if (book == null) {
                    // This exception is rethrown by the dedicated catch below, so the generic
                    // catch does not swallow it.
                    throw new NetErrorTimeoutException();
                }
                ListBookMsg msg = new ListBookMsg();
                msg.getData().add(book.toListBook());
                msg.setTotal(1);
                msg.setNext(null);
                return msg;
            }

            // Jsoup's select includes the mySearch container itself when it matches "div", so
            // index 0 is that container and the rows start at 1.
            Elements sections = document.select("div[class=mySearch]").select("div");
            List<ListBook> books = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
            for (int i = 1; i < sections.size(); i++) {
                Element ele = sections.get(i);
                // Each row's fields are the li items of its next sibling. Indices up to 5 are
                // read, so rows with fewer than six items are skipped.
                Elements _secs = ele.nextElementSibling().select("li");
                if (_secs.size() < 6) continue;
                String href = _secs.get(0).select("a").attr("href");
                if (href.startsWith("http")) {
                    for (String _url : parser.getBaseUrl()) {
                        href = href.replace(_url, "");
                    }
                }
                Matcher matcher = bookUrlPattern.matcher(href);
                if (!matcher.find()) continue;
                String id = href.substring(matcher.start(), matcher.end() - 5);
                String bannerUrl = ele.select("img").attr("src");
                if (!TextUtils.isEmpty(bannerUrl)
                        && !bannerUrl.toLowerCase().startsWith("http")) {
                    bannerUrl = (bannerUrl.startsWith("/") ?
                            baseUrl + bannerUrl : baseUrl + "/" + bannerUrl);
                }
                // Unlike the detail parse, which clears such covers, search results keep the
                // literal "nocover" as the cover value.
                if (bannerUrl.contains("nocover")) bannerUrl = "nocover";

                // 0、书名
                String title = _secs.get(0).select("a").text();
                // 2、作者
                String author = _secs.get(2).text().replace("作者：", "");

                ListBook book = new ListBook();
                book.setAuthor(author);
                book.setCover(bannerUrl);
                book.setBookid(getType() + "__" + id);
                book.setTitle(title);
                book.setSrc_type(getType());
                book.setCateName("");
                // 5、连载状态
                String status = _secs.get(5).text();
                // The test here looks for the completion marker, the reverse of the detail-page
                // test, so a missing status counts as unfinished.
                book.setFinished(status.contains("完成"));
                // 4、更新时间
                Date date = new Date();
                try {
                    // Two-digit-year format. If parsing fails, the update time falls back to the
                    // current time created just above.
                    date = dateFormat.parse(_secs.get(4).text().replace("更新时间：", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                book.setLastUpdateTime(date.getTime() / 1000);
                // 1、最新章节
                try {
                    Chapter chapter = new Chapter();
                    chapter.setName(_secs.get(1).select("a").text());
                    String chapterUrl = _secs.get(1).select("a").attr("href");
                    if (chapterUrl.startsWith("http")) {
                        for (String _url : parser.getBaseUrl()) {
                            chapterUrl = chapterUrl.replace(_url, "");
                        }
                    }
                    // Same file-name rule as in the detail page. A failure here drops only the
                    // latest chapter, not the book.
                    chapter.id = chapterUrl.substring(chapterUrl.lastIndexOf("/") + 1, chapterUrl.lastIndexOf("."));

                    if (chapterUrl.contains("files/article/html"))
                        chapterUrl = "/shu_" + id + "/" + chapter.id + ".html";
                    chapter.setUrl(chapterUrl);
                    book.setLastestChapter(chapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                book.setBrief("");
                books.add(book);
            }

            Elements _nextSections = document.select("ul[id=pagelink]").select("a[class=next]");
            String _nextUrl = _nextSections.attr("href");
            // With no next link, attr gives an empty string. A page without any parsed books sets
            // null, which ends paging.
            bookMsg.setNext(books.isEmpty() ? null : _nextUrl);
            bookMsg.setData(books);
        } catch (NetErrorTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bookMsg;
    }

    @Override
    public BookData getBook(String sourceId) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            return doWorkInfo(sourceId, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(sourceId);
        }
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData book, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String srcId = getSourceBookId(book.getSrcId());
        if (srcId.startsWith("/")) srcId = srcId.replaceFirst("/", "");
        if (srcId.endsWith("/")) srcId = srcId.substring(0, srcId.length() - 1);
        String baseUrl = getFirstBaseUrl();

        String url = chapter.getUrl();
        if (url.isEmpty()) throw new ChapterContentErrorException(chapter);
        url = baseUrl + "/" + (url.startsWith("/") ? url.substring(1) : url);

        String data;
        try {
            data = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }

        String chapterResult = parseChapterContent(srcId, chapter, data, book.getTitle());
        saveCache(book, chapter, chapterResult);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String directoryUrl0) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        ReadDirInfo nextDir = ReadDirInfo.create(book, parser.getDefaultDirPath());
        doWorkInfo(book.getSrcId(), nextDir);
        return nextDir;
    }

    @Override
    protected boolean preParseChapterContent(String bookTitle, Document document) throws BookOffLineException {
        String title = document.select("title").text();
        return !title.contains("404 Not Found");
    }

    @Override
    public boolean checkBookMetaDataValided(BookData book) {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }
}
