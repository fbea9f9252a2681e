/*
 * Scrapes one web book source with Jsoup, turning its search page, book detail page, directory
 * page and chapter pages into ListBook, BookData, ReadDirInfo and Chapter objects. Every request
 * URL is the first base URL from getFirstBaseUrl joined to a relative path. Search builds ids as
 * the source type, "__" and the relative book path, which getBook, the directory fetch and the
 * chapter fetch turn back into a path through getSourceBookId, trimming its leading and trailing
 * slash. The directory fetch caches its result through cacheDir, and the chapter fetch hands the
 * page to parseChapterContent and then saveCache. The static dateFormat is shared across calls, so
 * getBook locks on it while parsing.
 */
package com.app.base.content.ewenxue;

import android.text.TextUtils;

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
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.milevia.bean.BookIds;
import com.milevia.db.BookData;
import com.milevia.ui.XApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EWenxueBookContentFetcher extends BaseBookContentFetcher {
    /**
     * SimpleDateFormat keeps mutable parse state, so this shared instance is only used inside
     * synchronized blocks; doSearch uses its own instance instead.
     */
    static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public EWenxueBookContentFetcher() {
        super(BookSource.BOOK_SRC_ewenxue);
    }

    @Override
    protected boolean preParseChapterContent(String responseStr, Document doc) throws BookOffLineException {
        // Returns true for every page, so no response is rejected before content parsing.
        return true;
    }

    @Override
    public ListBookMsg doSearch(String cate, String nextUrl) throws NetErrorTimeoutException {
        String title;
        try {
            // When no usable base URL is available, search yields an empty message instead of
            // throwing.
            title = getFirstBaseUrl();
        } catch (FormatUnsupportedException e2) {
            return new ListBookMsg();
        }

        String searchUrl = nextUrl;
        // An empty nextUrl marks a first-page search: the template's ${sk} placeholder is replaced
        // with the UTF-8 URL-encoded keyword, and if encoding fails the placeholder stays as is.
        if (TextUtils.isEmpty(nextUrl)) {
            searchUrl = parser.getSearchUrl();
            try {
                searchUrl = searchUrl.replace("${sk}", URLEncoder.encode(cate, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Adds a slash only when the path lacks one, so host H and path s.htm give H/s.htm, and
        // /s.htm also gives H/s.htm.
        searchUrl = title + (searchUrl.startsWith("/") ? "" : "/") + searchUrl;
        String html;
        try {
            html = NetWorkUtil.getNetString(searchUrl);
        } catch (NetErrorResourceNotFoundException e) {
            return new ListBookMsg();
        }
        ListBookMsg listBookMsg = new ListBookMsg();
        try {
            Document doc = Jsoup.parse(html);
            // The attribute selector matches the class string exactly, so rows with extra or
            // reordered classes are skipped.
            Elements itemHtmls = doc.select("li[class=list-group-item clearfix]");
            List<ListBook> bs = new ArrayList<>();

            // the first row is the table header
            boolean isouda = true;
            for (Element itemHtml : itemHtmls) {
                if (isouda) {
                    isouda = false;
                    continue;
                }
                String cateName = itemHtml.select("div[class=col-xs-1]").text();
                String bookName = itemHtml.select("div[class=col-xs-3]").text();
                String bookhref = itemHtml.select("div[class=col-xs-3]").select("a").attr("href");
                // Strips every configured base URL and then the trailing slash, so the id matches
                // the slash-trimmed form that getBook builds its URL from.
                for (String baseUrl : parser.getBaseUrl()) {
                    bookhref = bookhref.replace(baseUrl, "");
                }
                if (bookhref.endsWith("/")) {
                    bookhref = bookhref.substring(0, bookhref.length() - 1);
                }

                String timeStr = itemHtml.select("span[class=time]").text();
                // If the time text fails to parse, the update time falls back to the moment of the
                // search.
                Date lastUpdateDate = new Date();
                try {
                    lastUpdateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(timeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String latestChapterName = itemHtml.select("div[class=col-xs-4]").select("a").text();
                String latestChapterHref = itemHtml.select("div[class=col-xs-4]").select("a").attr("href");
                // eq(0) takes only the first col-xs-2 cell of the row as the author.
                String author = itemHtml.select("div[class=col-xs-2]").eq(0).text();

                ListBook b = new ListBook();
                b.setCover("");
                b.setBookid(getType() + "__" + bookhref);
                b.setTitle(bookName);
                b.setSrc_type(getType());
                // Stored in seconds, not milliseconds.
                b.setLastUpdateTime(lastUpdateDate.getTime() / 1000);
                b.setCateName(cateName);
                b.setAuthor(author);

                Chapter latestChapter = new Chapter();
                b.setLastestChapter(latestChapter);
                // The chapter url is made relative to the host, while the id keeps the raw href.
                latestChapter.setUrl(latestChapterHref.replace(getFirstBaseUrl(), ""));
                latestChapter.setName(latestChapterName);
                latestChapter.setId(latestChapterHref);

                bs.add(b);
            }
            // Results are not paged, so no next URL is offered.
            listBookMsg.setNext(null);
            listBookMsg.setData(bs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        // First page only: the top result gets a cover, first from the local database by its
        // title-and-author id, otherwise by fetching the full book page, which is also stored in
        // the database.
        if (TextUtils.isEmpty(nextUrl)) {
            ListBook lb = null;
            if (listBookMsg.hasData()) {
                lb = listBookMsg.getData().get(0);
            }
            if (lb != null && TextUtils.isEmpty(lb.getCover())) {
                BookData bd = XApp.getInstance().getDBHelper().bookDataDao().getBookByDBId(BookIds.makeDbId(lb.getTitle(), lb.getAuthor()));
                String cover = "";
                if (bd != null) {
                    cover = bd.getCover();
                }
                if (!TextUtils.isEmpty(cover)) {
                    lb.setCover(cover);
                } else {
                    try {
                        BookData b = this.getBook(lb.getBookid());
                        if (b != null) {
                            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(b);
                            lb.setCover(b.getCover());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return listBookMsg;
    }

    @Override
    public BookData getBook(String sargs) throws NetErrorTimeoutException, BookOffLineException, FormatUnsupportedException {
        // A source id of /abc/ becomes abc, so the page requested is host/abc/.
        String bookId = getSourceBookId(sargs);
        if (bookId.startsWith("/")) {
            bookId = bookId.replaceFirst("/", "");
        }
        bookId = bookId.endsWith("/") ? bookId.substring(0, bookId.length() - 1) : bookId;
        String host = getFirstBaseUrl();
        String url = host + "/" + bookId + "/";
        String html;
        try {
            html = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e1) {
            // A missing book page is reported as the book being offline.
            throw new BookOffLineException(sargs);
        }
        BookData bookData;
        try {
            Document doc = Jsoup.parse(html);
            String bookName = doc.select("ol[class=breadcrumb]").select("li[class=active]").text().trim();
            String author = doc.select("small").text().trim().replace("作者：", "");
            // The three no-border info items are read by index as category, status and update
            // time; if one is absent, get throws and the outer catch reports a timeout.
            String category = doc.select("li[class=col-xs-4 list-group-item no-border]").get(0).text().trim().replace("类别：", "");
            String state = doc.select("li[class=col-xs-4 list-group-item no-border]").get(1).text().trim();
            Element firstNew = null;
            try {
                // The latest chapter link is optional: if the second full-width item or its link
                // is missing, the name and href stay empty.
                firstNew = doc.select("li[class=col-xs-12 list-group-item no-border]").get(1).select("a").get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String firstNewHerf = "";
            String firstNewName = "";
            if (firstNew != null) {
                firstNewName = firstNew.text();
                firstNewHerf = firstNew.attr("href").replace(host, "");
            }
            String updateTimeStr = doc.select("li[class=col-xs-4 list-group-item no-border]").get(2).text().trim().replaceAll("更新时间：", "");
            String summary = doc.select("div[class=panel panel-default mt20]").select("p[id=all]").text().trim().replace("[收起]", "");

            String cover = doc.select("img[class=img-thumbnail]").attr("src").trim();


            // The summary falls back from the full text to the short p#shot text and then to a
            // fixed default string.
            if (summary == null || summary.isEmpty()) {
                summary = doc.select("div[class=panel panel-default mt20]").select("p[id=shot]").text().trim();
            }
            if (summary == null || summary.isEmpty()) {
                summary = "大神作品、精彩呈现";
            }
            bookData = new BookData();
            bookData.setSrcId(sargs);
            bookData.setAuthor(author);
            bookData.setBrief(BaseBookContentFetcher.formatBrief(summary));
            bookData.setTitle(bookName);

            bookData.setCover(cover);
            bookData.setCateName(category);
            Chapter latestChapter = new Chapter();
            latestChapter.setId(firstNewHerf);
            latestChapter.setUrl(firstNewHerf);
            latestChapter.setName(firstNewName);
            List<Chapter> chapters = new ArrayList<>();
            chapters.add(latestChapter);
            bookData.setLastestChapters(chapters);

            // -1 records an update time that could not be parsed.
            long updateTime = -1;
            try {
                Date p;
                synchronized (dateFormat) { p = dateFormat.parse(updateTimeStr); }
                updateTime = p == null ? updateTime : p.getTime() / 1000;
            } catch (Exception e) {
            }

            bookData.setLastUpdateTime(updateTime);
            bookData.setCover(cover);

            // The book counts as finished if the status text contains either completion marker.
            bookData.setFinished(state.contains("完本") || state.contains("完结"));
        } catch (Exception ee) {
            // Any scraping failure on the detail page is reported as a timeout.
            throw new NetErrorTimeoutException();
        }

        try {
            // Estimates the word count as the chapter count times a random 3000 to 4999, seeded by
            // the clock; 100 chapters give between 300000 and 499900. Errors are ignored.
            bookData.setWords(bookData.getChaptercount() * (3000 + new Random(System.currentTimeMillis()).nextInt(2000)));
        } catch (Exception e) {
        }

        return bookData;
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookTag, Chapter c) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String bookId = getSourceBookId(bookTag.getSrcId());
        if (bookId.startsWith("/")) {
            bookId = bookId.replaceFirst("/", "");
        }
        bookId = bookId.endsWith("/") ? bookId.substring(0, bookId.length() - 1) : bookId;
        String host = getFirstBaseUrl();
        String href = c.getUrl();
        // An empty chapter URL is rejected before any request is made.
        if (href.isEmpty()) {
            throw new ChapterContentErrorException(c);
        }
        // Joins host, book path and chapter href without doubling slashes: book abc and href
        // /1.htm give host/abc/1.htm.
        String url = host + "/" + bookId + "/" + (href.startsWith("/") ? href.substring(1) : href);
        String html;
        try {
            html = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            // A missing chapter page is reported as a content error for that chapter.
            throw new ChapterContentErrorException(c);
        }

        // The content is cached only after parsing succeeds, so a parse exception stores nothing.
        String content = parseChapterContent(bookId, c, html, bookTag.getTitle());
        saveCache(bookTag, c, content);
    }

    @Override
    public boolean checkBookMetaDataValided(BookData updateTag) {
        // Every book is accepted as valid metadata.
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }


    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookTag, @NonNull String splitUrl) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, FormatUnsupportedException {
        List<Chapter> chapter_list = new ArrayList<>();
        String bookId = getSourceBookId(bookTag.getSrcId());
        if (bookId.startsWith("/")) {
            bookId = bookId.replaceFirst("/", "");
        }
        bookId = bookId.endsWith("/") ? bookId.substring(0, bookId.length() - 1) : bookId;
        String host = getFirstBaseUrl();
        // The directory always comes from mulu.htm under the book path.
        String url = host + "/" + bookId + "/mulu.htm";

        String responseStr;
        try {
            responseStr = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bookTag.srcId);
        }
        try {
            Document doc = Jsoup.parse(responseStr);
            Elements elements = doc.select("ul[id=chapters-list]").select("li");
            for (Element itemHtml : elements) {
                Chapter chapter = new Chapter();
                // List items whose class is volumn are volume headings: their id is the fixed
                // value volume and they get no url.
                if (itemHtml.hasAttr("class") && itemHtml.attr("class").equals("volumn")) {
                    chapter.id = "volume";// 分卷标题
                    chapter.name = itemHtml.text().trim();
                } else {
                    if (itemHtml.select("a") != null) {
                        // Chapter rows use the host-stripped link both as id and url, so
                        // getChapterContentFromNetAndSaveSync later joins it under the book path.
                        chapter.id = itemHtml.select("a").attr("href").replace(getFirstBaseUrl(), "");
                        chapter.name = itemHtml.text().trim();
                        chapter.url = chapter.id;
                    }
                }
                // Headings and chapters are added together in page order.
                chapter_list.add(chapter);
            }
            ReadDirInfo dirInfo = ReadDirInfo.create(bookTag, parser.getDefaultDirPath());
            dirInfo.addData(chapter_list);
            // The whole directory sits on one page, so there is no next split.
            dirInfo.setNextSplitDir(null);
            // The directory is cached under the book's database id before it is returned.
            cacheDir(bookTag.getDbIdSafty(), dirInfo);
            return dirInfo;
        } catch (Exception e) {
            // Parsing errors in the directory are reported as a timeout.
            throw new NetErrorTimeoutException();
        }
    }
}
