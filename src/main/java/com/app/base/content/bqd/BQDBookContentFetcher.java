/*
 * Fetches book data from one web novel source by requesting HTML pages built from the parser's
 * first base URL and reading them with Jsoup. A book page becomes a BookData record, a chapter
 * directory that is cached, a list of up to four latest chapters and recommendation records, and
 * all of these are written to the app database. Search either lists results from a search page or,
 * when the site answers with a book page, turns that single book into the result. Chapter text is
 * fetched by the chapter's stored relative URL, parsed by the base class and saved to its cache.
 * Site book ids are taken from "/<digits>.html" style paths by one shared pattern, and stored ids
 * take the form type + "__" + siteId.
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
import com.app.base.exception.NetErrorServerBusyException;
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

public class BQDBookContentFetcher extends BaseBookContentFetcher {
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static and shared by every instance, so parsing locks on it; it reads book page update times
     * such as "2020-01-02 13:45".
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The match starts with a slash and ends with five characters for ".html". For
     * "/book/12345.html" the match is "/12345.html", and cutting one character from the front and
     * five from the back gives "12345".
     */
    Pattern bookIdPattern = Pattern.compile("/\\d+.html");
    public BQDBookContentFetcher() {
        super(BookSource.BOOK_SRC_bqd);
    }

    /**
     * A page counts as a book detail page only when it has both the novel meta tag and the read
     * URL meta tag; otherwise a mySearch div marks a search list, and anything else is unknown.
     */
    private XMBookContentFetcher.PageType checkPageType(Document doc) {
        if (!doc.select("meta[content=novel]").isEmpty()
                && !doc.select("meta[property=og:novel:read_url]").isEmpty()
        ) {
            return XMBookContentFetcher.PageType.PageType_BookDetail;
        }
        if (!doc.select("div[class=mySearch]").isEmpty()) {
            return XMBookContentFetcher.PageType.PageType_SearchList;
        }
        return XMBookContentFetcher.PageType.PageType_Unknown;
    }

    private BookData doWorkInfo(String bid, @Nullable ReadDirInfo oldInfo) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        // Strips one leading and one trailing slash from the source id, so "/123/" becomes "123"
        // and the URL becomes base + "/book/123.html".
        String bbid = getSourceBookId(bid);
        if (bbid.startsWith("/")) {
            bbid = bbid.replaceFirst("/", "");
        }
        if (bbid.endsWith("/")) {
            bbid = bbid.substring(0, bbid.length() - 1);
        }
        String url = getFirstBaseUrl() + "/book/" + bbid + ".html";

        String bookData=null;
        try {
            bookData = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bid);
        }

        Document doc = null;
        try {
            doc = Jsoup.parse(bookData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == doc) {
            throw new DirectoryNotFoundException(bid);
        }
        return parseBookData(doc, oldInfo);
    }

    /**
     * Builds and stores the BookData, fills the directory and recommendation tables as side
     * effects, and returns the same BookData it saved; it is shared by the book, directory and
     * search paths.
     */
    private BookData parseBookData(Document doc, ReadDirInfo oldInfo) throws FormatUnsupportedException, BookParamErrorException {
        String srcId;
        String dbIdInfo = doc.select("meta[property=og:novel:read_url]").attr("content");
        // Absolute read URLs have every known base URL removed so the id pattern sees only the
        // path.
        if (dbIdInfo.startsWith("http")) {
            List<String> baseUrl = parser.getBaseUrl();
            for (String baseU : baseUrl) {
                dbIdInfo = dbIdInfo.replace(baseU, "");
            }
        }
        Matcher matcher = bookIdPattern.matcher(dbIdInfo);
        String srcbid = null;
        if (matcher.find()) {
            srcbid = dbIdInfo.substring(matcher.start() + 1, matcher.end() - 5);
        }
        srcId = null;
        // A page whose read URL holds no "/<digits>.html" part is rejected before anything is
        // written to the database.
        if (TextUtils.isEmpty(srcbid)) {
            throw new BookParamErrorException(srcbid);
        }
        srcId = getType() + "__" + srcbid;

        String img = "";
        try {
            img = doc.select("meta[property=og:image]").attr("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(img) && !img.toLowerCase().startsWith("http")) {
            // A relative cover path is made absolute against the first base URL. An empty value
            // stays empty.
            img = getFirstBaseUrl() + (img.startsWith("/")?img:"/"+ img);
        }

        String name = null;
        String author = null;

        // If reading these meta tags throws, name and author stay null and the book is still
        // saved.
        try {
            name = doc.select("meta[property=og:title]").attr("content");
            author = doc.select("meta[property=og:novel:author]").attr("content");
        } catch (Exception e) {

        }

        String brief;
        try {
            brief = doc.select("p[id=bookIntro]").text().trim();
            // The "简介：" label is dropped from the intro text; the fixed fallback text is used only
            // when reading it throws, not when it is just empty.
            brief = brief.replace("简介：","");
        } catch (Exception e) {
            brief = "作者太懒了，连简介都懒得写咯!";
        }

        String cate = "";
        try {
            cate = doc.select("meta[property=og:novel:category]").attr("content");
        } catch (Exception e) {
        }

        boolean finished = false;
        try {
            String update = doc.select("meta[property=og:novel:status]").attr("content");
            // Any status without "连载" counts as finished, so an empty or missing status also marks
            // the book finished.
            finished = !update.contains("连载");
        } catch (Exception e) {
        }

        float words = 0;
        try {
            // A span such as "字数：12345" yields 12345; if no span matches or the rest is not a
            // number, words stays 0.
            String wordString = doc.select("span:matches(字数：\\d+)").text();
            wordString = wordString.replace("字数：","");
            words = Integer.parseInt(wordString);
        } catch (Exception e) {
        }

        Date date = null;
        // Update time is stored in seconds; ts stays -1 when the meta tag is missing or does not
        // parse.
        long ts = -1;
        try {
            date = new Date();
            String updateTime = doc.select("meta[property=og:novel:update_time]").attr("content");
            synchronized (updateDateFormat) { date = updateDateFormat.parse(updateTime); }
            ts = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }


        BookData data = new BookData();
        data.setSrc_type(getType());
        data.setSrcId(srcId);
        data.setAuthor(author);
        data.setBrief(formatBrief(brief));
        data.setCateName(cate);
        data.setCover(img);
        data.setTitle(name);
        data.setWords((int) words);
        data.setDirId(null);
        data.setLastUpdateTime(ts);
        data.setLastSyncTime(System.currentTimeMillis() / 1000);
        data.setFinished(finished);

        System.gc();

        List<Chapter> chapters = new ArrayList<>();
        List<Chapter> chapters1 = new ArrayList<>();
        try {
            // Each dd in the chapter list panel holds one chapter link.
            Elements lis = doc.select("div[id=list-chapterAll]").select("dl[class=panel-body panel-chapterlist]").select("dd");
            for (int i = 0; i < lis.size(); i++) {
                Element li = lis.get(i);
                try {
                    Elements select = li.select("a");

                    String url2 = select.attr("href");
                    String text = select.text().trim();
                    //跳过没有链接或标题的章节
                    if (TextUtils.isEmpty(url2) || TextUtils.isEmpty(text)) {
                        continue;
                    }
                    Chapter chapter = new Chapter();
                    chapter.name = text;
                    for (String baseUrl : parser.getBaseUrl()) {
                        url2 = url2.replace(baseUrl, "");
                    }
                    chapter.setUrl(url2);
                    // The id is the part between the last slash and the last dot, so
                    // "/1/12345/678.html" gives "678". A URL with no dot makes substring throw,
                    // and that chapter is skipped by the catch below.
                    chapter.id = url2.substring(url2.lastIndexOf("/") + 1, url2.lastIndexOf("."));

                    chapters.add(chapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            //过滤掉首尾重复的章节
            int duplicateIndex=0;
            // Compares position i with its mirror from the end and counts matches until the first
            // mismatch, then removes that many chapters from the front. With five chapters where
            // the first equals the fifth but the second differs from the fourth, one chapter is
            // removed.
            for (int i = 0; i < chapters.size() / 2; i++) {
                if (chapters.get(i).equals(chapters.get(chapters.size() - 1 - i))) {
                    duplicateIndex++;
                } else {
                    break;
                }
            }
            for (int i = 0; i < duplicateIndex; i++) {
                chapters.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReadDirInfo dirInfo = null;
        // A directory passed in by the caller is filled in place, which is how
        // getSplitDirectoryFromNetSync gets its result.
        if (oldInfo == null) {
            dirInfo = ReadDirInfo.create(data, parser.getDefaultDirPath());
        } else {
            dirInfo = oldInfo;
        }
        dirInfo.addData(chapters);
        dirInfo.setNextSplitDir(null);

        // The directory is cached under the book's database id before the latest chapters are
        // taken from the same list.
        cacheDir(data.getDbIdSafty(), dirInfo);

        // Walks back from the end while i > size - 5, so at most four chapters are kept, newest
        // first. With ten chapters it keeps indexes 9, 8, 7 and 6; with three it keeps all three.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            if (i > chapters.size() - 5) {
                chapters1.add(chapters.get(i));
            } else {
                break;
            }
        }
        data.setLastestChapters(chapters1);

        // Each friend link whose path yields a book id becomes a recommendation tied to this book
        // through rId; other fields stay empty, except the cover, which is copied from a book
        // already stored locally.
        Elements friends = doc.select("div[class=panel-body panel-friendlink]").select("a");
        for (Element friend:friends) {
            String friendUrl = friend.attr("href");
            if (friendUrl.startsWith("http")) {
                List<String> baseUrl = parser.getBaseUrl();
                for (String baseU : baseUrl) {
                    friendUrl = friendUrl.replace(baseU, "");
                }
            }
            Matcher matcher2 = bookIdPattern.matcher(friendUrl);
            String friendId = null;
            if (matcher2.find()) {
                friendId = friendUrl.substring(matcher2.start() + 1, matcher2.end() - 5);
            }
            if (!TextUtils.isEmpty(friendId)) {
                RecommendBook friendData = new RecommendBook();
                String friendSrcId = getType() + "__" + friendId;
                friendData.setAuthor("");
                friendData.setBrief("");
                friendData.setCateName("");
                friendData.setCover("");
                friendData.setSrcId(friendSrcId);
                friendData.setrId(data.getDbIdSafty());
                friendData.setName(friend.text());
                friendData.setStyle(1);

                //尝试获取本地已存在此本书，如果有则保存图片
                BookData existBook = XApp.getInstance().getDBHelper().bookDataDao().getBook(friendSrcId);
                if (existBook != null) {
                    friendData.setCover(existBook.getCover());
                }

                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(friendData);
            }
        }

        // The book is written only after its directory and recommendations, so a failure in the
        // friend loop leaves no BookData row for this call.
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(data);
        return data;
    }

    /**
     * Builds the search URL when none is given, otherwise follows the given page URL, such as the
     * next link from an earlier result. Server busy errors are passed on, while other parse
     * failures return whatever message was built so far.
     */
    @Override
    public ListBookMsg doSearch(String keyWords, String searchUrl) throws NetErrorTimeoutException, NetErrorServerBusyException {
        String firstBaseUrl;
        try {
            firstBaseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            // Without a base URL there is nothing to search, so an empty result is returned
            // instead of an error.
            return new ListBookMsg();
        }
        if (TextUtils.isEmpty(searchUrl)) {
            try {
                // The keyword is encoded as gb2312 for the first results page; if that encoding is
                // unavailable the raw keyword is used.
                searchUrl = parser.getSearchUrl() + "?searchkey=" + URLEncoder.encode(keyWords, "gb2312") + "&page=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                searchUrl = parser.getSearchUrl() + "?searchkey=" + keyWords;
            }
        }
        // Relative search URLs are made absolute against the first base URL, with or without a
        // leading slash.
        if (searchUrl.startsWith("/")) {
            searchUrl = firstBaseUrl + searchUrl;
        } else {
            searchUrl = firstBaseUrl + "/" + searchUrl;
        }

        String bookData=null;
        try {
            bookData = NetWorkUtil.getNetString(searchUrl);
        } catch (NetErrorResourceNotFoundException e) {
            return new ListBookMsg();
        }

        ListBookMsg msg = new ListBookMsg();
        try {
            Document doc = Jsoup.parse(bookData);
            XMBookContentFetcher.PageType pageType = checkPageType(doc);
            // A search with a single match may land on the book page itself; that book is parsed,
            // saved and returned as a one-item result with no next page.
            if (pageType == XMBookContentFetcher.PageType.PageType_BookDetail) {
                BookData bookData1 = parseBookData(doc, null);
                if (bookData1 == null) {
                    throw new NetErrorTimeoutException();
                } else {
                    ListBookMsg msg1 = new ListBookMsg();
                    List<ListBook> books = msg1.getData();
                    ListBook s = bookData1.toListBook();
                    books.add(s);
                    msg1.setTotal(1);
                    msg1.setNext(null);
                    return msg1;
                }
            }

            //error
            if (doc.select("title").text().contains("错误！")) {
                // A page titled with "错误！" is reported as a busy server, and the catch below
                // passes it through.
                throw new NetErrorServerBusyException();
            }

            Elements lis = doc.select("div[class=mySearch]").select("div");
            List<ListBook> list = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
            //跳过第一个
            for (int i = 1; i < lis.size(); i++) {
                // Each result div keeps its fields in the li items of its next sibling.
                Element li = lis.get(i);
                Element li2 = li.nextElementSibling();
                Elements divs = li2.select("li");
                // Rows with fewer than six li items are skipped; the code reads item 0 as title
                // link, 1 as latest chapter, 2 as author, 4 as update time and 5 as status.
                if (divs.size() < 6) {
                    //不是搜索数据
                    continue;
                }

                String bid = divs.get(0).select("a").attr("href");
                if (bid.startsWith("http")) {
                    List<String> baseUrl = parser.getBaseUrl();
                    for (String baseU : baseUrl) {
                        bid = bid.replace(baseU, "");
                    }
                }
                Matcher matcher = bookIdPattern.matcher(bid);
                if (!matcher.find()) {
                    continue;
                }
                bid = bid.substring(matcher.start() + 1, matcher.end() - 5);

                // A relative cover path is made absolute the same way as the search URL; an empty
                // one stays empty.
                String coverUrl = li.select("img").attr("src");
                if (!TextUtils.isEmpty(coverUrl)) {
                    if (!coverUrl.toLowerCase().startsWith("http")) {
                        String prefix = firstBaseUrl;
                        if (coverUrl.startsWith("/")) {
                            coverUrl = prefix + coverUrl;
                        } else {
                            coverUrl = prefix + "/" + coverUrl;
                        }
                    }
                }
                String name = divs.get(0).select("a").text();
                String author = divs.get(2).text().replace("作者：","");
                String cateName = "";

                ListBook listBook = new ListBook();
                listBook.setAuthor(author);
                listBook.setCover(coverUrl);
                listBook.setBookid(getType() + "__" + bid);
                listBook.setTitle(name);
                listBook.setSrc_type(getType());
                listBook.setCateName(cateName);
                // Only a status containing "完成" marks a result finished, which differs from the
                // book page rule.
                listBook.setFinished(divs.get(5).text().contains("完成"));
                Date date = new Date();
                try {
                    // Dates such as "20-01-02" are parsed as yy-MM-dd; on failure the update time
                    // falls back to the current time.
                    date = format.parse(divs.get(4).text().replace("更新时间：",""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listBook.setLastUpdateTime(date.getTime() / 1000);
                try {
                    Chapter ch = new Chapter();
                    ch.setName(divs.get(1).select("a").text());
                    // The latest chapter keeps its link with the first base URL removed, and the
                    // same value serves as both id and URL.
                    ch.setId(divs.get(1).select("a").attr("href").replace(getFirstBaseUrl(), ""));
                    ch.setUrl(ch.getId());
                    listBook.setLastestChapter(ch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listBook.setBrief("");

                list.add(listBook);
            }

            Elements ulPagelink = doc.select("ul[id=pagelink]").select("a[class=next]");
            String next = ulPagelink.attr("href");
            // No next page is offered when this page produced no results, whatever the page link
            // says.
            next = list.isEmpty() ? null : next;

            msg.setNext(next);
            msg.setData(list);
        } catch (NetErrorServerBusyException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData data) {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }

    /**
     * Any missing or unparsable book page is reported as an offline book.
     */
    @Override
    public BookData getBook(String bid) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            return doWorkInfo(bid, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
        }
        throw new BookOffLineException(bid);
    }

    /**
     * The chapter URL is taken relative to the first base URL, so "/1/123/456.html" and
     * "1/123/456.html" both become base + "/1/123/456.html".
     */
    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {

        String bbid = getSourceBookId(bookData.getSrcId());
        if (bbid.startsWith("/")) {
            bbid = bbid.replaceFirst("/", "");
        }
        if (bbid.endsWith("/")) {
            bbid = bbid.substring(0, bbid.length() - 1);
        }

        String baseUrl = getFirstBaseUrl();
        String url = chapter.getUrl();
        // A chapter without a URL cannot be fetched and is reported as a content error rather than
        // requested.
        if (url.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }
        if (url.startsWith("/")) {
            url = url.substring(1);
        }

        String fullUrl = baseUrl + "/" + url;

        String content=null;
        try {
            content = NetWorkUtil.getNetString(fullUrl);
        } catch (NetErrorResourceNotFoundException e) {
            // A missing chapter page is reported as a content error for that chapter, not as a
            // missing book.
            throw new ChapterContentErrorException(chapter);
        }

        String ret = parseChapterContent(bbid, chapter, content, bookData.getTitle());

        saveCache(bookData, chapter, ret);
    }

    /**
     * Creates a fresh directory, lets doWorkInfo reload the book page and add its chapters to it,
     * then returns that same object.
     */
    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookData, @NonNull String splitDictUrl) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {

        ReadDirInfo oldInfo = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
        doWorkInfo(bookData.getSrcId(), oldInfo);
        return oldInfo;
    }

    /**
     * Pages whose title is the site's 404 title are refused before content parsing.
     */
    @Override
    protected boolean preParseChapterContent(String url, Document doc) throws BookOffLineException {
        return !doc.select("title").text().contains("404 - 笔趣读小说网");
    }

}
