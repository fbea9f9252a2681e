/*
 * Fetches and parses one web book source: book detail pages, search results and chapter pages are
 * downloaded as HTML, read with Jsoup selectors, and turned into BookData, ListBook and Chapter
 * objects. getBook and getSplitDirectoryFromNetSync both go through doWorkInfo to parseBookData,
 * which also stores the chapter directory, the recommended books and the book itself in the app
 * database. doSearch reuses parseBookData when the search answer is already a detail page. Numeric
 * book ids are cut out of paths with the shared bookPathPattern, and the static update-time
 * formatter is locked while parsing because the class shares it.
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

public class BQD520BookContentFetcher extends BaseBookContentFetcher {
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 更新日期专属数据格式化工具
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Finds "/" plus digits before "html"; callers keep substring(start + 1, end - 5) to drop the
     * slash and the five-character ".html", e.g. "/book/12345.html" matches "/12345.html" and
     * yields "12345".
     */
    Pattern bookPathPattern = Pattern.compile("/\\d+.html");

    public BQD520BookContentFetcher() {
        super(BookSource.BOOK_SRC_bqd520);
    }

    /**
     * A detail page needs both the novel meta tag and the read-url meta tag; otherwise a mySearch
     * block means a result list, and anything else is unknown. doSearch uses this because a search
     * can land straight on a book's page.
     */
    private XMBookContentFetcher.PageType checkPageType(Document document) {
        if (!document.select("meta[content=novel]").isEmpty()
                && !document.select("meta[property=og:novel:read_url]").isEmpty()) {
            return XMBookContentFetcher.PageType.PageType_BookDetail;
        }
        if (!document.select("div[class=mySearch]").isEmpty()) {
            return XMBookContentFetcher.PageType.PageType_SearchList;
        }
        return XMBookContentFetcher.PageType.PageType_Unknown;
    }

    /**
     * Trims one leading and one trailing slash from the source id, so "/123/" becomes "123" and
     * the request goes to the first base URL plus "/book/123.html". A 404 or an unparseable page
     * becomes DirectoryNotFoundException; readDirInfo may be null and is passed on unchanged.
     */
    private BookData doWorkInfo(String bookUrl, @Nullable ReadDirInfo readDirInfo) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        String srcId = getSourceBookId(bookUrl);
        if (srcId.startsWith("/")) {
            srcId = srcId.replaceFirst("/", "");
        }
        if (srcId.endsWith("/")) {
            srcId = srcId.substring(0, srcId.length() - 1);
        }

        String url = getFirstBaseUrl() + "/book/" + srcId + ".html";
        String html = null;
        try {
            html = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bookUrl);
        }
        Document document = null;
        try {
            document = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (document == null) throw new DirectoryNotFoundException(bookUrl);

        return parseBookData(document, readDirInfo);
    }

    /**
     * Builds the book from the page's og meta tags, then the chapter list, directory cache and
     * recommended books, and finally saves the book. Each optional field has its own try block, so
     * a missing field keeps its default instead of failing the whole parse.
     */
    private BookData parseBookData(Document document, ReadDirInfo dirInfo) throws FormatUnsupportedException, BookParamErrorException {
        String bookUrl = document.select("meta[property=og:novel:read_url]").attr("content");
        // Absolute links lose every known host so the id pattern runs on a path.
        if (bookUrl.startsWith("http")) {
            for (String host : parser.getBaseUrl()) {
                bookUrl = bookUrl.replace(host, "");
            }
        }
        String s = null;
        Matcher matcher = bookPathPattern.matcher(bookUrl);
        if (matcher.find()) {
            s = bookUrl.substring(matcher.start() + 1, matcher.end() - 5);
        }
        // Without a numeric id there is no key to store the book under, so parsing stops here.
        if (TextUtils.isEmpty(s)) {
            throw new BookParamErrorException(s);
        }
        String srcId = getType() + "__" + s;

        String cover = "";
        try {
            cover = document.select("meta[property=og:image]").attr("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relative covers are made absolute on the first base URL. An empty cover stays empty.
        if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
            // E.g. "img/a.jpg" gets a slash inserted before it; "/img/a.jpg" is appended to the
            // base URL as is.
            cover = getFirstBaseUrl() + (cover.startsWith("/") ? cover : ("/" + cover));
        }

        String author = null;
        String title = null;

        try {
            title = document.select("meta[property=og:title]").attr("content");
            author = document.select("meta[property=og:novel:author]").attr("content");
        } catch (Exception ignored) {
        }

        String cateName = "";
        try {
            cateName = document.select("meta[property=og:novel:category]").attr("content");
        } catch (Exception ignored) {
        }

        boolean isFinished = false;
        try {
            // attr on a missing tag returns an empty string, which lacks the ongoing-status
            // marker, so a page with no status tag counts as finished.
            isFinished = !document.select("meta[property=og:novel:status]").attr("content").contains("连载");
        } catch (Exception ignored) {
        }

        float words = 0;
        try {
            // Any failure, including a number too large for int, leaves the word count at 0.
            words = Integer.parseInt(document.select("span:matches(字数：\\d+)").text().replace("字数：", ""));
        } catch (Exception ignored) {
        }
        // Stored in seconds; stays -1 when the update-time tag is missing or not in minute
        // precision.
        long lastUpdateTime = -1;
        Date date = new Date();
        try {
            String updateTime = document.select("meta[property=og:novel:update_time]").attr("content");
            // The formatter is a static instance shared across threads, and SimpleDateFormat keeps
            // parse state, so access is serialized.
            synchronized (updateDateFormat) { date = updateDateFormat.parse(updateTime); }
            lastUpdateTime = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // text() on an absent element gives an empty string, so this fallback only survives if the
        // select itself throws.
        String brief = "作者太懒了，连简介都懒得写哟!";
        try {
            brief = document.select("p[id=bookIntro]").text().trim().replace("简介：", "");
        } catch (Exception ignored) {

        }

        BookData bd = new BookData();
        bd.setSrc_type(getType());
        bd.setSrcId(srcId);
        bd.setAuthor(author);
        bd.setBrief(formatBrief(brief));
        bd.setCateName(cateName);
        bd.setCover(cover);
        bd.setTitle(title);
        bd.setWords((int) words);
        bd.setDirId(null);
        bd.setLastUpdateTime(lastUpdateTime);
        bd.setLastSyncTime(System.currentTimeMillis() / 1000);
        bd.setFinished(isFinished);

        // Each anchor in the chapter-list dd entries becomes one chapter; entries that throw are
        // skipped individually.
        System.gc();
        List<Chapter> chapters = new ArrayList<>();
        List<String> direcotryCache = new ArrayList<>();

        try {
            Elements elements = document.select("div[id=list-chapterAll]")
                    .select("dl[class=panel-body panel-chapterlist]").select("dd");
            for (Element element : elements) {
                try {
                    Elements link = element.select("a");
                    String href = link.attr("href");

                    String name = link.text().trim();
                    // Entries without a link or a visible name are not chapters.
                    if (TextUtils.isEmpty(href) || TextUtils.isEmpty(name)) {
                        continue;
                    }

                    Chapter c = new Chapter();
                    c.name = name;
                    // The id is the last path segment without its extension, e.g.
                    // "/book/1/2345.html" gives "2345"; a dot before the last slash makes
                    // substring throw and drops that entry.
                    for (String s1 : parser.getBaseUrl()) {
                        href = href.replace(s1, "");
                    }
                    c.setUrl(href);
                    c.id = href.substring(href.lastIndexOf("/") + 1, href.lastIndexOf("."));
                    chapters.add(c);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // drop leading chapters that mirror the end of the list
            int cnt = 0;
            // Counting stops at the first chapter that differs from its mirror. At most half of
            // the list is compared, so a chapter is never matched against itself.
            for (int i = 0; i < chapters.size() / 2 && chapters.get(i).equals(chapters.get(chapters.size() - 1 - i)); i++)
                cnt++;
            // Removing index 0 cnt times shifts the list each time; e.g. with six chapters where 0
            // mirrors 5 and 1 mirrors 4 but 2 differs from 3, cnt is 2 and the first two go.
            for (int i = 0; i < cnt; i++) {
                chapters.remove(0);
            }
        } catch (Exception e) {
            // A failure here keeps whatever chapters were collected so far.
            e.printStackTrace();
        }

        // A null directory (the getBook path) gets a fresh one; the whole list comes from this
        // single page, so no next directory part is chained.
        if (dirInfo == null) dirInfo = ReadDirInfo.create(bd, parser.getDefaultDirPath());
        dirInfo.addData(chapters);
        dirInfo.setNextSplitDir(null);

        List<Chapter> nChapters = new ArrayList<>();
        // Walks back from the end, taking at most four chapters, newest first: ten chapters give
        // indices 9, 8, 7 and 6; two give 1 and 0; an empty list gives none.
        for (int i = chapters.size() - 1; 0 <= i && i > chapters.size() - 5; i--) {
            nChapters.add(chapters.get(i));
        }
        bd.setLastestChapters(nChapters);
        cacheDir(bd.getDbIdSafty(), dirInfo);

        // Links in the friend-link panel become recommended books tied to this book's database id,
        // using the same id extraction as the book itself.
        Elements friendLinks = document.select("div[class=panel-body panel-friendlink]").select("a");
        for (Element f : friendLinks) {
            String link = f.attr("href");
            if (link.startsWith("http")) {
                for (String host : parser.getBaseUrl()) {
                    link = link.replace(host, "");
                }
            }
            String id = null;
            matcher = bookPathPattern.matcher(link);
            if (matcher.find()) {
                id = link.substring(matcher.start() + 1, matcher.end() - 5);
            }
            if (TextUtils.isEmpty(id)) continue;

            RecommendBook rb = new RecommendBook();

            rb.setAuthor("");
            rb.setBrief("");
            rb.setCateName("");
            rb.setCover("");
            srcId = getType() + "__" + id;
            rb.setSrcId(srcId);
            rb.setrId(bd.getDbIdSafty());
            rb.setName(f.text());
            rb.setStyle(1);

            // A recommended book already in the database lends its stored cover; otherwise the
            // cover stays empty.
            BookData b = XApp.getInstance().getDBHelper().bookDataDao().getBook(srcId);
            if (b != null) {
                rb.setCover(b.getCover());
            }

            XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(rb);
        }

        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bd);
        return bd;
    }

    @Override
    public ListBookMsg doSearch(String key, String url) throws NetErrorTimeoutException {
        String baseUrl = null;
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }
        String realUrl;
        // An empty url means a first-page query, with the key encoded in gb2312; a non-empty url
        // is the next-page link from an earlier result.
        if (TextUtils.isEmpty(url)) {
            try {
                realUrl = parser.getSearchUrl() + "?searchkey=" + URLEncoder.encode(key, "gb2312") + "&page=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                realUrl = parser.getSearchUrl() + "?searchkey=" + key;
            }
        } else {
            realUrl = url;
        }
        // Both the search path and a next-page link are joined to the base URL with exactly one
        // slash between them.
        if (realUrl.startsWith("/")) {
            realUrl = baseUrl + realUrl;
        } else {
            realUrl = baseUrl + "/" + realUrl;
        }

        String htmlString = null;
        try {
            htmlString = NetWorkUtil.getNetString(realUrl);
        } catch (NetErrorResourceNotFoundException e) {
            return new ListBookMsg();
        }
        ListBookMsg msg = new ListBookMsg();
        try {
            Document document = Jsoup.parse(htmlString);
            XMBookContentFetcher.PageType pageType = checkPageType(document);
            // A direct hit is returned as a single book with no next page.
            if (pageType == XMBookContentFetcher.PageType.PageType_BookDetail) {
                BookData b = parseBookData(document, null);
                if (b == null) throw new NetErrorTimeoutException();

                ListBookMsg l = new ListBookMsg();
                l.getData().add(b.toListBook());
                l.setTotal(1);
                l.setNext(null);
                return l;
            }

            // Index 0 of the selection is skipped; each later div's next sibling holds the li
            // fields of one book.
            Elements datas = document.select("div[class=mySearch]").select("div");
            List<ListBook> bs = new ArrayList<>();
            // A local formatter, so no locking is needed; it reads two-digit-year dates.
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");

            for (int i = 1; i < datas.size(); i++) {
                Element item = datas.get(i);

                Elements infoes = item.nextElementSibling().select("li");
                // Fields used: 0 title link, 1 latest chapter, 2 author, 4 update time, 5 status,
                // so fewer than six entries cannot be read.
                if (infoes.size() < 6) continue;

                String l = infoes.get(0).select("a").attr("href");
                if (l.startsWith("http")) {
                    for (String host : parser.getBaseUrl()) {
                        l = l.replace(host, "");
                    }
                }
                String s = null;
                Matcher matcher = bookPathPattern.matcher(l);
                if (matcher.find()) {
                    s = l.substring(matcher.start() + 1, matcher.end() - 5);
                } else {
                    continue;
                }

                String cover = item.select("img").attr("src");
                if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
                    cover = cover.startsWith("/") ? baseUrl + cover : baseUrl + "/" + cover;
                }

                String bookName = infoes.get(0).select("a").text();
                String author = infoes.get(2).text().replace("作者：", "");
                ListBook lb = new ListBook();
                lb.setAuthor(author);
                lb.setCover(cover);
                lb.setBookid(getType() + "__" + s);
                lb.setTitle(bookName);

                lb.setSrc_type(getType());
                lb.setCateName("");
                lb.setFinished(infoes.get(5).text().contains("完成"));
                lb.setBrief("");
                // An unreadable update time falls back to the current time.
                Date date = new Date();
                try {
                    date = format.parse(infoes.get(4).text().replace("更新时间：", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lb.setLastUpdateTime(date.getTime() / 1000);
                try {
                    // The latest chapter's url, with the first base URL removed, serves as its id
                    // too; if this fails the book keeps a blank chapter.
                    Chapter lastestChapter = new Chapter();
                    lb.setLastestChapter(lastestChapter);
                    lastestChapter.setUrl(infoes.get(1).select("a").attr("href").replace(getFirstBaseUrl(), ""));
                    lastestChapter.setId(lastestChapter.getUrl());
                    lastestChapter.setName(infoes.get(1).select("a").text());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bs.add(lb);
            }

            // The next link is dropped when the page gave no books, which ends paging.
            String lastUrl = document.select("ul[id=pagelink]").select("a[class=next]").attr("href");
            msg.setNext(bs.isEmpty() ? null : lastUrl);
            msg.setData(bs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    @Override
    public BookData getBook(String detailUrl) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            return doWorkInfo(detailUrl, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(detailUrl);
        }
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        // The slash-trimmed source id is passed to parseChapterContent; the chapter's stored path
        // is what gets downloaded.
        String positionUrl = getSourceBookId(bookData.getSrcId());
        if (positionUrl.startsWith("/")) positionUrl = positionUrl.replaceFirst("/", "");
        if (positionUrl.endsWith("/")) positionUrl = positionUrl.substring(0, positionUrl.length() - 1);

        String baseUrl = getFirstBaseUrl();
        String positionUrl2 = chapter.getUrl();
        if (positionUrl2.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }
        // Joins with exactly one slash, e.g. "/1/2.html" and "1/2.html" both become the base URL
        // plus "/1/2.html".
        positionUrl2 = baseUrl + "/" + (positionUrl2.startsWith("/") ? positionUrl2.substring(1) : positionUrl2);

        String htmlString = null;
        try {
            htmlString = NetWorkUtil.getNetString(positionUrl2);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }

        String chapterContent = parseChapterContent(positionUrl, chapter, htmlString, bookData.getTitle());
        // Content is cached only after parseChapterContent returns; its errors propagate before
        // anything is saved.
        saveCache(bookData, chapter, chapterContent);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookData, @NonNull String dirPath) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        // The fresh directory is filled in place by doWorkInfo, which also re-saves the book
        // metadata, and the same instance is returned.
        ReadDirInfo readDirInfo = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
        doWorkInfo(bookData.getSrcId(), readDirInfo);
        return readDirInfo;
    }

    @Override
    protected boolean preParseChapterContent(String s, Document document) throws BookOffLineException {
        String title = document.select("title").text();
        return !title.contains("404 Not Found");
    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }
}
