/*
 * Loads book details, chapter lists, search results and chapter text for one book source by
 * fetching its HTML pages and parsing them with Jsoup. The book page is the hub: doWorkInfo reads
 * its Open Graph meta tags into a BookData, builds the chapter list, caches it through cacheDir,
 * and stores recommended books and the book itself in the app database. getBook and
 * getSplitDirectoryFromNetSync both go through doWorkInfo, and doSearch calls getBook for the
 * first hit when no local cover is known. Chapter text is fetched from each chapter's relative
 * link and parsed and cached by the base class.
 */
package com.app.base.content.dingd;

import android.net.Uri;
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
import com.app.base.utils.DateFormatUtil;
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.milevia.bean.BookIds;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XDingDBookContentFetcher extends BaseBookContentFetcher {

    // 基本信息网页发布的时间解析模板
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Static and shared by all instances; SimpleDateFormat is not thread-safe, so its parse call
     * below is synchronized on this object.
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public XDingDBookContentFetcher() {
        super(BookSource.BOOK_SRC_xdingd);
    }

    /**
     * Matches a slash, digits and a slash anywhere in a path, such as "/10385/"; find() is used,
     * so surrounding text is allowed.
     */
    Pattern bookPathPattern = Pattern.compile("/\\d+/");

    @Override
    protected boolean preParseChapterContent(String htmlTxt, Document doc) throws BookOffLineException {
        // Accepts every chapter page without any pre-check.
        return true;
    }

    /**
     * Builds the BookData from the book page. A null readDirInfo makes a new directory holder;
     * otherwise chapters are added to the one passed in. A 404 or a parse failure raises
     * DirectoryNotFoundException.
     */
    private BookData doWorkInfo(String bookid, @Nullable ReadDirInfo readDirInfo) throws
            BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        // One leading and one trailing slash are dropped, so "/10385/" becomes "10385" and the
        // page address is base + "/10385/".
        String sourcebookId = getSourceBookId(bookid);
        if (sourcebookId.startsWith("/")) {
            sourcebookId = sourcebookId.replaceFirst("/", "");
        }

        if (sourcebookId.endsWith("/")) {
            sourcebookId = sourcebookId.substring(0, sourcebookId.length() - 1);
        }

        String webUrl = this.getFirstBaseUrl() + "/" + sourcebookId + "/";
        String htmlText = null;
        try {
            htmlText = NetWorkUtil.getNetString(webUrl);
        } catch (NetErrorResourceNotFoundException e) {
            // Mapped so that getBook can turn a missing page into BookOffLineException.
            throw new DirectoryNotFoundException(bookid);
        }
        Document doc = null;
        Element infoElement;
        try {
            doc = Jsoup.parse(htmlText);
            // The whole document is searched; infoElement is null only when parsing threw.
            infoElement = doc;
        } catch (Exception e) {
            e.printStackTrace();
            infoElement = null;
        }
        if (infoElement == null) {
            throw new DirectoryNotFoundException(bookid);
        }

        // 打醒精神对数据进行解析
        // title author cateName cover brief words lastUpdateTime finished
        String title = null;
        String author = null;
        String cateName = "";
        // Kept only if reading the intro block throws; a missing block yields an empty string
        // instead.
        String brief = "作者太懒了，连简介都懒得写咯!";
        String cover = "";
        boolean finished = false;
        // Stays -1 when the update time meta is missing or cannot be parsed.
        long lastUpdateTime;

        try {
            cover = infoElement.select("meta[property=og:image]")
                    .attr("content");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A relative cover path gets the first base url with exactly one "/" between them. An
        // empty cover stays empty.
        if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
            // For example "/img/1.jpg" becomes base + "/img/1.jpg", and "img/1.jpg" gets the slash
            // added.
            cover = this.getFirstBaseUrl() + (cover.startsWith("/") ? "" : "/") + cover;
        }

        try {
            title = infoElement.select("meta[property=og:title]")
                    .attr("content");

            author = infoElement.select("meta[property=og:novel:author]")
                    .attr("content");
        } catch (Exception e) {
        }

        try {
            cateName = infoElement.select("meta[property=og:novel:category]")
                    .attr("content");
        } catch (Exception e) {
        }


        try {
            // Jsoup's attr returns "" when the tag is absent, so a missing status meta also counts
            // as finished; only a status containing "连载" leaves it false.
            finished = !infoElement
                    .select("meta[property=og:novel:status]").attr("content").contains("连载");
        } catch (Exception e) {
        }


        try {
            Date date = new Date();
            String lastUpdate = infoElement
                    .select("meta[property=og:novel:update_time]").attr("content");


            // Expects minutes precision with no seconds; the result is converted from milliseconds
            // to seconds below.
            synchronized (updateDateFormat) { date = updateDateFormat.parse(lastUpdate); }

            lastUpdateTime = (date.getTime() / 1000);
        } catch (Exception e) {
            lastUpdateTime = -1;
            e.printStackTrace();
        }

        try {
            // Strips the "简介：" label from the intro text before formatBrief normalizes it.
            brief = infoElement.select("div[id=intro]")
                    .text().trim().replace("简介：", "");
        } catch (Exception e) {
        }

        BookData data = new BookData();
        data.setSrc_type(this.getType());
        data.setSrcId(bookid);
        data.setAuthor(author);
        data.setBrief(BaseBookContentFetcher.formatBrief(brief));
        data.setCateName(cateName);
        data.setCover(cover);
        data.setTitle(title);
        // No word count is read from the page, so it is always zero.
        data.setWords((int) 0.0f);
        data.setDirId(null);
        data.setLastUpdateTime(lastUpdateTime);// 秒
        data.setLastSyncTime(System.currentTimeMillis() / 1000);// 秒
        data.setFinished(finished);
        System.gc();

        List<Chapter> directory = new ArrayList<>();
        try {
            Elements div = infoElement.select("div[id=list]");
            List<Element> ddChildren = div.select("dd");

            // Each dd with a non-empty href and text becomes a chapter. Base URLs are removed to
            // keep a relative path, and the id is the text between the last "/" and the last ".",
            // so "/10385/123.html" gives "123". A link without "." throws inside the inner try and
            // only that entry is skipped.
            for (Element dd : ddChildren) {
                try {
                    Elements a = dd.select("a");
                    String url = a.attr("href");
                    String name = a.text().trim();
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name)) {
                        Chapter chapter = new Chapter();

                        chapter.name = name;
                        for (String baseUrl : parser.getBaseUrl()) {
                            url = url.replace(baseUrl, "");
                        }
                        chapter.setUrl(url);
                        chapter.id = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));

                        directory.add(chapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Counts how many leading chapters mirror the tail: entry 0 is compared with the last,
            // entry 1 with the second to last, and so on, stopping at the first mismatch or at
            // half the list. With ten chapters where the first three equal the last three read
            // backwards, startIndex becomes 3 and those three are removed from the front. Equality
            // is whatever Chapter.equals defines.
            int startIndex = 0;
            for (int i = 0; i < directory.size() / 2; i++) {
                int j = directory.size() - 1 - i;
                if (directory.get(i).equals(directory.get(j))) {
                    startIndex = i + 1;
                } else {
                    break;
                }
            }
            for (int i = 0; i < startIndex; i++) {
                directory.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReadDirInfo dirInfo;
        // getSplitDirectoryFromNetSync passes its own holder here, so the chapters end up in the
        // object it returns.
        if (readDirInfo == null) {
            dirInfo = ReadDirInfo.create(data, parser.getDefaultDirPath());
        } else {
            dirInfo = readDirInfo;
        }
        dirInfo.addData(directory);
        // The whole directory comes from one page, so no further split is chained.
        dirInfo.setNextSplitDir(null);
        // Keyed by the book's database id, which must already be derivable from the BookData
        // filled above.
        this.cacheDir(data.getDbIdSafty(), dirInfo);

        //分析相似书籍
        Elements likeBooks = infoElement.select("div[id=listtj]").select("a");
        // Absolute links are reduced to paths first; only paths containing a "/digits/" segment
        // are kept, and all slashes are removed, so "/10385/" gives source id "10385" and book id
        // type + "__10385".
        for (Element booka : likeBooks) {
            String url = booka.attr("href");
            if (url.startsWith("http")) {
                for (String baseUrl : parser.getBaseUrl()) {
                    url = url.replace(baseUrl, "");
                }
            }

            Matcher matcher = bookPathPattern.matcher(url);
            if (matcher.find()) {
                //  /10385/
                String sourceId = url.replace("/", "");
                if (!TextUtils.isEmpty(sourceId)) {
                    RecommendBook rbook = new RecommendBook();
                    String recomId = this.getType() + "__" + sourceId;
                    rbook.setAuthor("");
                    rbook.setBrief("");
                    rbook.setCateName("");
                    rbook.setCover("");
                    rbook.setSrcId(recomId);
                    // Links each recommendation to the current book's database id; one book can
                    // own many recommendations.
                    rbook.setrId(data.getDbIdSafty());//相似书籍和bookid是一对多的关系
                    rbook.setName(booka.text());
                    rbook.setStyle(1);
                    XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(rbook);
                }
            }

        }

        // Saved last, after the directory is cached and recommendations are stored.
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(data);
        return data;
    }

    @Override
    public ListBookMsg doSearch(String key, String next) throws
            NetErrorTimeoutException, FormatUnsupportedException {
        // The search path is joined to the base with exactly one slash whichever way it is
        // configured.
        String base = getFirstBaseUrl();
        String param = parser.getSearchUrl();
        String url;
        if (param.startsWith("/")) {
            url = base + param;
        } else {
            url = base + "/" + param;
        }

        // 网络操作 获取搜索界面的内容
        String htmlText = null;
        try {
            // The keyword is URL-encoded into a searchkey query parameter; the next argument is
            // not used, so only one page is ever fetched.
            htmlText = NetWorkUtil.getNetString(url
                    + "?searchkey=" + Uri.encode(key));
        } catch (NetErrorResourceNotFoundException e) {
            // A 404 yields an empty result rather than an error.
            return new ListBookMsg();
        }
        ListBookMsg msg = new ListBookMsg();
        try {
            Element article = Jsoup.parse(htmlText);
            List<ListBook> books = new ArrayList<ListBook>();
            Elements ul = article.select("div[class=search-list]").select("ul");
            Elements lis = ul.select("li");
            // Starts at 1, so the first li is skipped. Rows need at least seven spans: 0 category,
            // 1 title link, 2 latest chapter, 4 author, 5 update time, 6 status.
            for (int i = 1; i < lis.size(); i++) {
                Element pli = lis.get(i);
                Elements spans = pli.select("span");
                if (spans.size() < 7) {
                    continue;
                }
                String book_url = spans.get(1).select("a").attr("href");
                if (book_url.startsWith("http")) {
                    for (String baseUrl : parser.getBaseUrl()) {
                        book_url = book_url.replace(baseUrl, "");
                    }
                }
                Matcher matcher = bookPathPattern.matcher(book_url);
                if (!matcher.find()) {
                    continue;
                }

                String sourceId = book_url.replace("/", "");

                ListBook book = new ListBook();
                book.setCover("");
                book.setBookid(this.getType() + "__" + sourceId);
                book.setTitle(spans.get(1).text());
                book.setSrc_type(this.getType());

                Chapter chapter = new Chapter();
                book.setLastestChapter(chapter);
                chapter.setName(spans.get(2).select("a").text());

                book.setFinished(!spans.get(6).text().contains("连载"));

                Date date = new Date();
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // The listed time has no year, so the current year is prepended; a result
                    // later than now is taken as last year. On a parse failure date stays at the
                    // current time.
                    date = format.parse(DateFormatUtil.year() + "-" + spans.get(5).text());
                    if (date.after(new Date())) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int year = calendar.get(Calendar.YEAR);
                        calendar.set(Calendar.YEAR, year - 1);
                        date = calendar.getTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                book.setLastUpdateTime(date.getTime() / 1000);//秒
                book.setCateName(spans.get(0).text());
                book.setAuthor(spans.get(4).text());
                books.add(book);
            }
            // No next page is offered, matching the single-page fetch above.
            msg.setNext(null);
            msg.setData(books);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        // Only the first hit gets a cover. The local database is checked by an id built from title
        // and author; failing that, the book page is fetched through getBook, stored, and its
        // cover copied. Any failure there leaves the cover empty.
        ListBook updateCover = null;
        if (msg.hasData()) {
            updateCover = msg.getData().get(0);
        }
        if (updateCover != null && TextUtils.isEmpty(updateCover.getCover())) {
            // 本地是否缓存过封面 如果缓存过，直接获取
            BookData dbbook = XApp.getInstance().getDBHelper().bookDataDao()
                    .getBookByDBId(BookIds.makeDbId(updateCover.getTitle(),updateCover.getAuthor())
                            );
            String localCover = dbbook == null ? "" : dbbook.getCover();
            if (!TextUtils.isEmpty(localCover)) {
                updateCover.setCover(localCover);
            } else {
                try {
                    BookData book = getBook(updateCover.getBookid());
                    if (book != null) {
                        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(book);
                        updateCover.setCover(book.getCover());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return msg;
    }

    @Override
    public BookData getBook(String bookid) throws
            NetErrorTimeoutException, BookOffLineException, BookParamErrorException,
            FormatUnsupportedException {
        try {
            // Reuses the page parse with a fresh directory holder, so each call also refreshes the
            // cached directory and recommendations.
            return doWorkInfo(bookid, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(bookid);
        }
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookInfo, Chapter chapter)
            throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException,
            DirectoryNotFoundException, FormatUnsupportedException {
        String sourcebookId = getSourceBookId(bookInfo.getSrcId());
        if (sourcebookId.startsWith("/")) {
            sourcebookId = sourcebookId.replaceFirst("/", "");
        }

        if (sourcebookId.endsWith("/")) {
            sourcebookId = sourcebookId.substring(0, sourcebookId.length() - 1);
        }

        String chapterAddress = getFirstBaseUrl();
        String link = chapter.getUrl();
        // Chapters without a link cannot be fetched and are reported as content errors.
        if (link.isEmpty()) {//是否有链接地址
            throw new ChapterContentErrorException(chapter);
        } else {
            // 获取网页
            String webUrl = chapterAddress + "/" + (link.startsWith("/") ? link.substring(1) : link);
            String htmlTxt = null;
            try {
                htmlTxt = NetWorkUtil.getNetString(webUrl);
            } catch (NetErrorResourceNotFoundException e) {
                // A 404 for the chapter page becomes a content error for that chapter.
                throw new ChapterContentErrorException(chapter);
            }

            // Parsing uses the unstripped source id from the book's srcId; the resulting text is
            // cached through saveCache.
            String content = parseChapterContent(getSourceBookId(bookInfo.getSrcId()), chapter, htmlTxt,
                    bookInfo.getTitle());
            // 缓存章节内容
            saveCache(bookInfo, chapter, content);

        }
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData data, @NonNull String curSourceDirId)
            throws NetErrorTimeoutException, DirectoryNotFoundException,
            BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        // Creates the holder here so doWorkInfo fills it; the call also re-saves the book data and
        // recommendations.
        ReadDirInfo readDirInfo = ReadDirInfo.create(data, parser.getDefaultDirPath());
        doWorkInfo(data.getSrcId(), readDirInfo);
        return readDirInfo;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        // No metadata check is done for this source.
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        // Always reports support for exchanging the source cache.
        return true;
    }

}
