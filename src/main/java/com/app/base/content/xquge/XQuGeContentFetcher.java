/*
 * Scrapes one book site's HTML pages with Jsoup. Search results become ListBook entries, a book
 * page becomes a saved BookData record with RecommendBook rows, a catalog page becomes a chapter
 * list, and a chapter page is fetched and passed to the inherited parsing and caching. Links are
 * normalized the same way throughout: each of the parser's base URLs is removed to leave a
 * site-relative path, which is later prefixed with getFirstBaseUrl() using a single slash. Book
 * ids are getType() + "__" + the digits from "book/<digits>.html". getBook stores dirUrl, which
 * the directory fetch reads and checkBookMetaDataValided requires, so book metadata has to be
 * loaded before the directory.
 */
package com.app.base.content.xquge;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.milevia.bean.BookIds;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XQuGeContentFetcher extends BaseBookContentFetcher {
    /**
     * Finds the book part of a link, and the digits in it become the source book id;
     * "/book/4567.html" yields "4567".
     */
    Pattern bookUrlPattern = Pattern.compile("book/\\d+.html");
    /**
     * Parses the book page's last-update text to minute precision, using the device's default
     * locale and time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public XQuGeContentFetcher() {
        super(BookSource.BOOK_SRC_xquge);
    }

    /**
     * Returns an empty ListBookMsg when getFirstBaseUrl throws FormatUnsupportedException or the
     * search page is not found. Any parse error is logged, and the message is returned with
     * whatever was set before the error.
     */
    @Override
    public ListBookMsg doSearch(String searchText, String token) throws NetErrorTimeoutException {
        String baseUrl = null;
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }
        String searchPath = parser.getSearchUrl();
        // Joins with exactly one slash, so "search" and "/search" both become base + "/search".
        searchPath = searchPath.startsWith("/") ? baseUrl + searchPath : baseUrl + "/" + searchPath;
        String resultPage = null;
        try {
            try {
                // The query is URL-encoded as UTF-8, and p_reload=1 is always appended as a fixed
                // parameter.
                resultPage = NetWorkUtil.getNetString(searchPath + "?key=" + URLEncoder.encode(searchText, "utf-8") + "&p_reload=1");
            } catch (NetErrorResourceNotFoundException e) {
                return new ListBookMsg();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ListBookMsg listBookMsg = new ListBookMsg();
        try {
            Document doc = Jsoup.parse(resultPage);
            // Only items inside the search-result-container div count as results.
            Elements booksEs = doc.select("div[id=search-result-container]").select("div[class=item]");
            List<ListBook> rst = new ArrayList<>();
            for (Element e : booksEs) {
                String href = e.select("a[class=link]").attr("href");
                String author = e.select("div[class=author]").text().replace("作者：", "");
                String title = e.select("div[class=title]").text();
                String brief = e.select("div[class=text]").text();
                // Absolute hrefs have every known base URL removed so the pattern sees a path;
                // relative hrefs are matched as they are.
                if (href.startsWith("http")) {
                    for (String baseUrl1 : parser.getBaseUrl()) {
                        href = href.replace(baseUrl1, "");
                    }
                }
                Matcher matcher = bookUrlPattern.matcher(href);
                // An item without a recognizable book link is skipped instead of failing the whole
                // search.
                if (!matcher.find()) {
                    continue;
                }
                // Cuts out the matched span and strips its fixed parts; for "/book/4567.html" the
                // span is "book/4567.html" and the id is "4567".
                String bookid = href.substring(matcher.start(), matcher.end()).replace("book/", "").replace(".html", "");
                String cover = e.select("div[class=cover]").select("img").attr("src");
                // Protocol-relative covers ("//host/x.jpg") get https. Any other non-empty cover is
                // rebased onto the first base URL.
                if (cover.startsWith("//")) {
                    cover = "https:" + cover;
                } else if (!TextUtils.isEmpty(cover)) {
                    for (String baseUrl1 : parser.getBaseUrl()) {
                        cover = cover.replace(baseUrl1, "");
                    }
                    cover = getFirstBaseUrl() + (cover.startsWith("/") ? cover : "/" + cover);
                }
                // The results carry no update time, so each book gets the current time, stored in
                // seconds below.
                long lastUpdateTime = System.currentTimeMillis();
                ListBook book = new ListBook();
                book.setCover(cover);
                book.setBookid(getType() + "__" + bookid);
                book.setTitle(title);
                book.setAuthor(author);
                book.setSrc_type(getType());
                book.setCateName("");
                // When the page gives no cover, the cover of a locally stored book with the same
                // title-and-author db id is reused, if one exists.
                if (TextUtils.isEmpty(cover)) {
                    BookData by = XApp.getInstance().getDBHelper().bookDataDao().getBookByDBId(BookIds.makeDbId(book.getTitle(), book.getAuthor()));
                    if (by != null) {
                        book.setCover(by.getCover());
                    }
                }
                book.setLastUpdateTime(lastUpdateTime / 1000);
                book.setBrief(brief);
                rst.add(book);
            }
            // Total is the number of items parsed from this single page, and next is null, so no
            // further pages are requested.
            listBookMsg.setTotal(rst.size());
            listBookMsg.setNext(null);
            listBookMsg.setData(rst);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return listBookMsg;
    }

    /**
     * Fetches book/<id>.html and reads its labelled list items, cover, brief and directory link.
     * It saves recommended books and then the book itself. A missing page raises
     * BookOffLineException, and any parse failure ends in NetErrorTimeoutException.
     */
    @Override
    public BookData getBook(String bookId) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException {
        String sourceBookId = getSourceBookId(bookId);
        // Removes one leading and one trailing slash, but only when the id is longer than one
        // character; "/123/" becomes "123", and "/" is left as it is.
        if (sourceBookId.length() > 1) {
            if (sourceBookId.startsWith("/")) {
                sourceBookId = sourceBookId.substring(1);
            }
            if (sourceBookId.endsWith("/")) {
                sourceBookId = sourceBookId.substring(0, sourceBookId.length() - 1);
            }
        }
        String path = getFirstBaseUrl() + "/book/" + sourceBookId + ".html";
        String resultPage = null;
        try {
            resultPage = NetWorkUtil.getNetString(path);
        } catch (NetErrorResourceNotFoundException e) {
            throw new BookOffLineException(bookId);
        }
        try {
            Document doc = Jsoup.parse(resultPage);
            // Each field comes from the list item whose own text starts with its label, with the
            // label then removed; the category uses matches, so text inside child elements counts
            // too.
            String author = doc.select("li:matchesOwn(作者：[\\s\\S]+)").text().replace("作者：", "");
            String catname = doc.select("li:matches(类别：[\\s\\S]+)").text().replace("类别：", "");
            // The book is finished only when the status text contains 完结.
            boolean finish = doc.select("li:matchesOwn(状态：[\\s\\S]+)").text().contains("完结");
            String time = doc.select("li:matchesOwn(最后更新时间：[\\s\\S]+)").text().replace("最后更新时间：", "");
            // Stays -1 when the time is missing or unparseable; the parse failure is only logged.
            long utime = -1;
            try {
                utime = dateFormat.parse(time).getTime() / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String brief = doc.select("article[class=article]").select("div[class=body]").text();
            String ttit = doc.select("div[class=cover-box]").select("h1[class=title]").text();
            String cover = doc.select("div[class=bookinfo]").select("img").attr("src");
            // Unlike doSearch, the cover is rebased even when it is empty, which gives
            // getFirstBaseUrl() + "/".
            if (cover.startsWith("//")) {
                cover = "https:" + cover;
            } else {
                for (String baseUrl1 : parser.getBaseUrl()) {
                    cover = cover.replace(baseUrl1, "");
                }
                cover = getFirstBaseUrl() + (cover.startsWith("/") ? cover : "/" + cover);
            }
            BookData bookData = new BookData();
            bookData.srcId = bookId;
            bookData.title = ttit;
            bookData.author = author;
            bookData.cover = cover;
            bookData.brief = brief;
            bookData.downloadUrl = "";
            bookData.finished = finish;
            bookData.src_type = getType();
            // Word and chapter counts are unknown here and set to -1; no directory is loaded yet,
            // hence hasDir false.
            bookData.words = -1;
            bookData.chaptercount = -1;
            bookData.dirId = "";
            // Takes the href of the first anchor whose own text starts with 目录 and stores it
            // base-relative; getSplitDirectoryFromNetSync later prefixes the first base URL again.
            String s1 = doc.select("a:matchesOwn(目录[\\s\\S]*?)").attr("href");
            for (String baseUrl1 : parser.getBaseUrl()) {
                s1 = s1.replace(baseUrl1, "");
            }
            bookData.dirUrl = s1;
            bookData.setLastUpdateTime(utime);
            bookData.cateName = catname;
            bookData.lastSyncTime = System.currentTimeMillis() / 1000;
            // Same title-and-author key that doSearch uses to look up a stored cover.
            bookData.dbId = BookIds.makeDbId(bookData.title, bookData.author);
            bookData.hasDir = false;
            bookData.newChapterCount = 0;
            Elements books = doc.select("div[class=books-row]").select("div[class=item]");
            for (Element b : books) {
                // Each recommendation has its own try, so one malformed entry is logged and the
                // rest are still saved.
                try {
                    Elements href = b.select("a");
                    String hrefh = href.attr("href");
                    if (hrefh.startsWith("http")) {
                        for (String baseUrl1 : parser.getBaseUrl()) {
                            hrefh = hrefh.replace(baseUrl1, "");
                        }
                    }
                    Matcher matcher = bookUrlPattern.matcher(hrefh);
                    if (!matcher.find()) {
                        continue;
                    }
                    String bookida = hrefh.substring(matcher.start(), matcher.end()).replace("book/", "").replace(".html", "");
                    String bookid1 = getType() + "__" + bookida;
                    Elements img = b.select("img");
                    String cover1 = img.attr("src");
                    if (cover1.startsWith("//")) {
                        cover1 = "https:" + cover1;
                    } else {
                        for (String baseUrl : parser.getBaseUrl()) {
                            cover1 = cover1.replace(baseUrl, "");
                        }
                        cover1 = getFirstBaseUrl() + (cover1.startsWith("/") ? cover1 : "/" + cover1);
                    }
                    String title = href.select("div[class=title]").text();
                    RecommendBook recommendBook = new RecommendBook();
                    recommendBook.setAuthor("");
                    recommendBook.setBrief("");
                    recommendBook.setCateName("");
                    recommendBook.setCover(cover1);
                    recommendBook.setSrcId(bookid1);
                    // Links the recommendation to this book through the book's db id.
                    recommendBook.setrId(bookData.getDbIdSafty());
                    recommendBook.setName(title);
                    recommendBook.setStyle(0);
                    XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommendBook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookData);
            return bookData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing or saving above threw.
        throw new NetErrorTimeoutException();
    }

    @Override
    protected boolean preParseChapterContent(String resultPage, Document doc) throws BookOffLineException {
        // Always accepts the page, so parseChapterContent runs on every fetched chapter.
        return true;
    }

    /**
     * Rebuilds the absolute chapter URL, fetches it, parses it with the inherited
     * parseChapterContent and caches the result with saveCache.
     */
    @Override
    public void getChapterContentFromNetAndSaveSync(BookData book, @NonNull Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String baseUrl = getFirstBaseUrl();
        String url = chapter.getUrl();
        // Only the first base URL is stripped before re-joining; "/1/2.html" and base +
        // "/1/2.html" both end as base + "/1/2.html".
        url = url.replace(baseUrl, "");
        url = url.startsWith("/") ? baseUrl + url : baseUrl + "/" + url;
        String resultPage = null;
        try {
            resultPage = NetWorkUtil.getNetString(url);
            final String chapterContent = parseChapterContent(getSourceBookId(book.getSrcId()), chapter, resultPage, book.getTitle());
            saveCache(book, chapter, chapterContent);
            System.gc();
        } catch (BookOffLineException e) {
            throw e;
        } catch (NetErrorResourceNotFoundException e) {
            // A missing chapter page is reported as a content error for that chapter, not as the
            // book going offline.
            throw new ChapterContentErrorException(chapter);
        } catch (Exception e) {
            // Timeouts and content errors are passed on. Any other failure is only logged, and the
            // method returns without saving content and without throwing.
            if (e instanceof NetErrorTimeoutException) {
                throw (NetErrorTimeoutException) e;
            }
            if (e instanceof ChapterContentErrorException) {
                throw (ChapterContentErrorException) e;
            }
            e.printStackTrace();
        }
    }

    /**
     * Loads the whole catalog in one request. nextUrl is not used, and the next split is set to
     * null, so the directory has one part only.
     */
    @Override
    protected ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String nextUrl) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, FormatUnsupportedException {
        List<Chapter> chapters = new ArrayList<>();
        // dirUrl is the base-relative path stored by getBook, joined with a single slash.
        String path = getFirstBaseUrl() + (book.getDirUrl().startsWith("/") ? book.getDirUrl() : "/" + book.getDirUrl());
        String resultPage = null;
        try {
            resultPage = NetWorkUtil.getNetString(path);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(book.getSrcId());
        }
        try {
            Document doc = Jsoup.parse(resultPage);
            // Each li of the catalog_ls list is one chapter, kept in page order.
            Elements links = doc.select("ul[class=catalog_ls]").select("li");
            for (Element link : links) {
                Elements linkHref = link.select("a");
                if (linkHref != null) {
                    try {
                        Chapter dirchapter = new Chapter();
                        String linkH = linkHref.attr("href");
                        for (String baseUrl : parser.getBaseUrl()) {
                            linkH = linkH.replace(baseUrl, "");
                        }
                        // The id is the file name between the last slash and the last dot, so
                        // "/123/456.html" gives "456"; a link without a dot throws, and that entry
                        // is logged and skipped.
                        dirchapter.id = linkH.substring(linkH.lastIndexOf("/") + 1, linkH.lastIndexOf("."));
                        dirchapter.setUrl(linkH);
                        dirchapter.name = link.text().trim();
                        chapters.add(dirchapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The directory is created with the parser's default directory path and filled with
            // the chapters collected above.
            ReadDirInfo dirInfo = ReadDirInfo.create(book, parser.getDefaultDirPath());
            dirInfo.addData(chapters);
            dirInfo.setNextSplitDir(null);
            return dirInfo;
        } catch (Exception e) {
            // Any parse failure is reported the same way as a missing catalog page.
            throw new DirectoryNotFoundException(book.getSrcId());
        }
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData book) {
        // Metadata counts as valid only with a directory URL, since the directory fetch cannot
        // build its path without one.
        return book != null && !TextUtils.isEmpty(book.dirUrl);
    }
}
