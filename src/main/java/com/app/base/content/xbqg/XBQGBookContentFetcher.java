/*
 * Fetches books from one web source by downloading its HTML pages and picking fields out of them
 * with Jsoup selectors. doSearch turns a result page into ListBook entries plus a next-page link.
 * getBook and getSplitDirectoryFromNetSync both run doWorkInfo, which reads the book page's meta
 * tags into a BookData, parses and trims the chapter list, caches it as a ReadDirInfo, and stores
 * recommended books and the book itself in the database. getChapterContentFromNetAndSaveSync
 * downloads one chapter page, parses it and saves the text to the cache. Instances share
 * bookIdPattern, and all instances share the static updateDateFormat.
 */
package com.app.base.content.xbqg;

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
import com.app.base.vo.ListBook;
import com.app.base.vo.ListBookMsg;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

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

public class XBQGBookContentFetcher extends BaseBookContentFetcher {

    /**
     * Finds the "/digits_digits/" path segment that serves as the source book id. For
     * "/12_3456/789.html" the match is "/12_3456/", slashes included; callers prefix it with
     * getType() + "__".
     */
    Pattern bookIdPattern = Pattern.compile("/\\d+_\\d+/");

    public XBQGBookContentFetcher() {
        super(BookSource.BOOK_SRC_xbqg);
    }

    /**
     * Returns an empty ListBookMsg when no base URL is configured or the page is not found, while
     * timeouts propagate to the caller. An empty nextUrl starts a keyword search; otherwise the
     * stored next-page link is fetched.
     */
    @Override
    public ListBookMsg doSearch(String searchTxt, String nextUrl)
            throws NetErrorTimeoutException {
        String baseUrl;
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }
        String fixDomainUrl;
        if (TextUtils.isEmpty(nextUrl)) {
            // 没有下一页地址时按关键词搜索
            fixDomainUrl = parser.getSearchUrl() + "?keyword=" + Uri.encode(searchTxt);
        } else {
            fixDomainUrl = nextUrl;
        }
        String realHttpUrl;
        // Joins the base URL and the path with exactly one slash between them, so both "/s?p=2"
        // and "s?p=2" become base + "/s?p=2".
        if (fixDomainUrl.startsWith("/")) {
            realHttpUrl = baseUrl + fixDomainUrl;
        } else {
            realHttpUrl = baseUrl + "/" + fixDomainUrl;
        }

        String resp;
        try {
            resp = NetWorkUtil.getNetString(realHttpUrl);
        } catch (NetErrorResourceNotFoundException e1) {
            return new ListBookMsg();
        }

        ListBookMsg listBookMsg = new ListBookMsg();
        // Any exception thrown while parsing skips both setNext and setData, so the caller gets
        // the message with nothing set.
        try {
            Document document = Jsoup.parse(resp);
            Elements bookItems = document.select("div[class=result-list]").select("div[class=result-item result-game-item]");
            List<ListBook> bookList = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < bookItems.size(); i++) {
                Element item = bookItems.get(i);
                Elements photo = item.select("a[class=result-game-item-title-link]");

                String url = photo.attr("href");
                // Absolute links have every known base URL removed first, so the id pattern sees
                // only the path.
                if (url.startsWith("http")) {
                    for (String baseUrlItem : parser.getBaseUrl()) {
                        url = url.replace(baseUrlItem, "");
                    }
                }
                Matcher matcher = bookIdPattern.matcher(url);
                if (!matcher.find()) {
                    //匹配失败不添加
                    continue;
                }
                String bookId = url.substring(matcher.start(), matcher.end());
                String img = item.select("img[class=result-game-item-pic-link-img]").attr("src");
                // Relative cover paths get the base URL prepended with a single slash, and the
                // source's "nocover." placeholder image is replaced by an empty cover.
                if (!TextUtils.isEmpty(img) && !img.toLowerCase().startsWith("http")) {
                    if (img.startsWith("/")) {
                        img = baseUrl + img;
                    } else {
                        img = baseUrl + "/" + img;
                    }
                }
                if (img.contains("nocover.")) {
                    img = "";
                }
                String name = photo.attr("title");
                // The ":matches" selector picks the paragraph whose text contains the label, and
                // the label is then cut out of the text.
                String author = item.select("p:matches(作者：)").text().replace("作者：", "");
                String brief = item.select("p[class=result-game-item-desc]").text();
                String cate = item.select("p:matches(类型：)").text().replace("类型：", "");
                ListBook book = new ListBook();
                book.setAuthor(author);
                book.setCover(img);
                book.setBookid(getType() + "__" + bookId);
                book.setTitle(name);
                book.setSrc_type(getType());
                book.setCateName(cate);
                book.setBrief(item.select("p[class=result-game-item-desc]").text());

                // 解析更新时间和最新章节
                Date date = new Date();
                // If the update-time text is missing or does not fit the year-month-day pattern,
                // the date stays at the current time; the stored value is in seconds.
                try {
                    String dateStr = item.select("p:matches(更新时间：)").text().replace(
                            "更新时间：", "");
                    date = sdf.parse(dateStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                book.setLastUpdateTime(date.getTime() / 1000L);
                try {
                    Chapter lastestChapter = new Chapter();
                    lastestChapter.setName(item.select("a[cpos=newchapter]").text());
                    // getFirstBaseUrl can throw here, which the catch absorbs, and the book is
                    // then added without a latest chapter.
                    lastestChapter.setUrl((item.select("a[cpos=newchapter]")
                            .attr("href")).replace(getFirstBaseUrl(), ""));
                    book.setLastestChapter(lastestChapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                book.setBrief(brief);
                bookList.add(book);
            }
            // Jsoup's attr returns an empty string when no "下一页" link exists, so the last page
            // yields an empty next URL.
            String nextPageUrl = document.select("div[class=search-result-page-main]")
                    .select("a:matchesOwn(下一页)").attr("href");
            listBookMsg.setNext(nextPageUrl);
            listBookMsg.setData(bookList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBookMsg;
    }

    /**
     * One formatter is shared across threads, which is why every parse of it is wrapped in
     * synchronized, as SimpleDateFormat keeps mutable state while parsing.
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 不管是从网络拉取还是刷新都需要处理的
     * <p>
     * 1. 提取书的基本信息，更新db数据，重复id直接覆盖
     * 2. 提取目录信息，写入目录缓存
     * 3. 提取相似书的基本信息，更新db数据，重复id直接覆盖
     */
    private BookData doWorkInfo(String bookId, @Nullable ReadDirInfo exist_inner)
            throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException,
            BookOffLineException, DirectoryNotFoundException {

        // Trims one leading and one trailing slash, so "/12_3456/" becomes "12_3456" and the
        // request goes to base + "/12_3456/".
        String sourceBookId = getSourceBookId(bookId);
        if (sourceBookId.startsWith("/")) {
            sourceBookId = sourceBookId.replaceFirst("/", "");
        }
        if (sourceBookId.endsWith("/")) {
            sourceBookId = sourceBookId.substring(0, sourceBookId.length() - 1);
        }
        String url = getFirstBaseUrl() + "/" + sourceBookId + '/';
        String resp;
        try {
            resp = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            // A missing page is reported as DirectoryNotFoundException; getBook turns that into
            // BookOffLineException.
            throw new DirectoryNotFoundException(bookId);
        }
        Document document = null;
        try {
            document = Jsoup.parse(resp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (document == null) {
            throw new DirectoryNotFoundException(bookId);
        }
        String img;
        try {
            img = document.select("meta[property=og:image]").attr("content");
        } catch (Exception e) {
            e.printStackTrace();
            img = "";
        }
        if (!TextUtils.isEmpty(img) && !img.toLowerCase().startsWith("http")) {
            // 相对路径的图片补全域名，保证中间只有一个/
            img = getFirstBaseUrl() + (img.startsWith("/") ? img : ("/" + img));
        }
        String title = null;
        String authorInner;
        // If the selector throws, the author becomes null and the title keeps whatever was read
        // before the failure.
        try {
            title = document.select("meta[property=og:novel:book_name]").attr("content");
            authorInner = document.select("meta[property=og:novel:author]").attr("content");
        } catch (Exception e) {
            authorInner = null;
        }
        String cateInner = "";
        try {
            cateInner = document.select("meta[property=og:novel:category]").attr("content");
        } catch (Exception e) {
        }
        boolean finish = false;
        try {
            // The book counts as finished unless the status contains "连载". A missing status tag
            // gives an empty string, which also marks the book finished.
            finish = !document.select("meta[property=og:novel:status]").attr("content").contains("连载");
        } catch (Exception e) {
        }
        // Stays -1 when the update time is absent or not in "yyyy-MM-dd HH:mm" form; otherwise it
        // holds seconds since the epoch.
        long lastupdatetime = -1;
        try {
            Date now = new Date();
            String updateTime = document.select("meta[property=og:novel:update_time]").attr("content");
            Date date;
            synchronized (updateDateFormat) { date = updateDateFormat.parse(updateTime); }
            lastupdatetime = date.getTime() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Jsoup's text() returns an empty string for a missing intro, so the default text survives
        // only if the select itself throws.
        String brief = "作者太懒了，连简介都懒得写咯!";
        try {
            brief = document.select("div[id=intro]").text().trim();
        } catch (Exception e) {
        }
        final BookData retBookData = new BookData();
        retBookData.setSrc_type(getType());// 数据来源
        // The source id stored here is the full prefixed id passed in, not the trimmed path used
        // for the URL.
        retBookData.setSrcId(bookId);

        retBookData.setAuthor(authorInner);
        retBookData.setBrief(BaseBookContentFetcher.formatBrief(brief));
        retBookData.setCateName(cateInner);
        retBookData.setCover(img);
        retBookData.setTitle(title);

        // The page gives no word count or directory id, so these are set to 0 and null.
        retBookData.setWords((int) (0f));
        retBookData.setDirId(null);
        retBookData.setLastUpdateTime(lastupdatetime);
        retBookData.setLastSyncTime(System.currentTimeMillis() / 1000L);
        retBookData.setFinished(finish);
        System.gc();

        List<Chapter> dirBaseInfoList = new ArrayList<>();
        List<String> dirIDList = new ArrayList<>();
        try {
            Elements eleBaseDirList = document.select("div[class=box_con]")
                    .select("div[id=list]");
            Elements aLinks = eleBaseDirList.select("a");
            for (Element aLInk : aLinks) {
                try {
                    // Links with an empty href or empty text are skipped, and a failure on one
                    // link only drops that link.
                    String tempUrl = aLInk.attr("href");
                    String tempName = aLInk.text().trim();
                    if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempName)) {
                        continue;
                    }
                    Chapter tempBaseInfo = new Chapter();
                    tempBaseInfo.name = tempName;
                    for (String ban : parser.getBaseUrl()) {
                        tempUrl = tempUrl.replace(ban, "");
                    }
                    tempBaseInfo.setUrl(tempUrl);
                    // The chapter id is the last path segment without its extension:
                    // "/12_3456/789.html" gives "789". An href with no "." makes substring throw,
                    // and the inner catch skips that link.
                    tempBaseInfo.id = tempUrl.substring(tempUrl.lastIndexOf("/") + 1, tempUrl.lastIndexOf("."));

                    dirBaseInfoList.add(tempBaseInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Counts how many leading chapters equal, by Chapter.equals, the chapter at the
            // mirrored position from the end, stopping at the first mismatch. For [C10, C9, C1 …
            // C9, C10] the count is 2, so the two repeated head entries are dropped. Only the
            // first half is compared, so a single chapter is kept and at most half is dropped.
            int startInvalidCount = 0;
            for (; startInvalidCount < dirBaseInfoList.size() / 2; startInvalidCount++) {
                if (dirBaseInfoList.get(startInvalidCount).equals(dirBaseInfoList.get(dirBaseInfoList.size()
                        - 1 - startInvalidCount))) {
                    continue;
                }
                break;
            }
            // Removing index 0 repeatedly shifts the list, so this drops exactly the first
            // startInvalidCount entries.
            for (int i = 0; i < startInvalidCount; i++) {
                dirBaseInfoList.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // replace or create
        final ReadDirInfo dirInfo = exist_inner != null ? exist_inner : ReadDirInfo.create(retBookData,
                parser.getDefaultDirPath());
        dirInfo.addData(dirBaseInfoList);

        // The next split path is cleared, and the directory is then cached under the book's
        // database id.
        dirInfo.setNextSplitDir(null);
        // sync cache
        cacheDir(retBookData.getDbIdSafty(), dirInfo);

        //最后解析其他小说 简单处理就算了
        {
            // Recommended books are read from the "listtj" block using the same base-URL stripping
            // and id pattern as the search results; links without a match are skipped.
            Elements recommendList = document.select("div[id=listtj]");
            Elements aLinks = recommendList.select("a");
            for (Element aLink : aLinks) {
                String tempUrl = aLink.attr("href");

                if (tempUrl.startsWith("http")) {
                    for (String ban : parser.getBaseUrl()) {
                        tempUrl = tempUrl.replace(ban, "");
                    }
                }
                Matcher matcher = bookIdPattern.matcher(tempUrl);
                if (!matcher.find()) {
                    //匹配失败不添加
                    continue;
                }
                String bookIdInner = tempUrl.substring(matcher.start(), matcher.end());

                if (TextUtils.isEmpty(bookIdInner)) {
                    continue;
                }
                RecommendBook recommendBook = new RecommendBook();
                String absoluteId = getType() + "__" + bookIdInner;

                // Only the name, the prefixed id and the owning book's database id come from the
                // page; author, brief, category and cover are stored as empty strings.
                String r_author = "";
                String r_brief = "";
                String r_cate = "";
                String r_cover = "";
                recommendBook.setAuthor(r_author);
                recommendBook.setBrief(r_brief);
                recommendBook.setCateName(r_cate);
                recommendBook.setCover(r_cover);
                recommendBook.setSrcId(absoluteId); // as absoluteId
                recommendBook.setrId(retBookData.getDbIdSafty());
                String bookName = aLink.text();
                recommendBook.setName(bookName);
                recommendBook.setStyle(1);
                // Each recommendation is written as soon as it is parsed, so those already written
                // stay stored if a later step throws.
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommendBook);
            }
        }

        // The book row is written after the directory cache and the recommendations, and the same
        // object is returned to the caller.
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(retBookData);
        return retBookData;
    }

    /**
     * Always builds a fresh directory by passing null, and maps a missing page to
     * BookOffLineException.
     */
    @Override
    public BookData getBook(String bookId) throws NetErrorTimeoutException, BookOffLineException,
            BookParamErrorException, FormatUnsupportedException {
        try {
            return doWorkInfo(bookId, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(bookId);
        }
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter)
            throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException,
            DirectoryNotFoundException, FormatUnsupportedException {
            String bookId = getSourceBookId(bookData.getSrcId());
        if (bookId.startsWith("/")) {
            bookId = bookId.replaceFirst("/", "");
        }
        if (bookId.endsWith("/")) {
            bookId = bookId.substring(0, bookId.length() - 1);
        }
        String baseUrl = getFirstBaseUrl();
        String tempUrl = chapter.getUrl();
        // A chapter with an empty URL cannot be requested, so it fails at once as a content error.
        if (tempUrl.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }

        //带有/的将/去除
        String url = baseUrl
                + "/" + (tempUrl.startsWith("/") ? tempUrl.substring(1) : tempUrl);

        String encoding;
        try {
            // The variable holds the downloaded page body; a missing page becomes
            // ChapterContentErrorException, while timeouts propagate.
            encoding = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        // The untrimmed source id goes to the parser, and only the parsed text is passed to
        // saveCache.
        String content = parseChapterContent(getSourceBookId(bookData.getSrcId()), chapter, encoding, bookData.getTitle());
        saveCache(bookData, chapter, content);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookData, @NonNull String nextDirPath) throws
            NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException,
            FormatUnsupportedException {
        // Re-fetches and re-parses the whole book page into a fresh directory, so this call also
        // rewrites the book row and its recommendations.
        final ReadDirInfo dirInfo = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
        doWorkInfo(bookData.getSrcId(), dirInfo);
        return dirInfo;
    }

    /**
     * Returns true for every book without looking at its data.
     */
    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        return true;
    }

    /**
     * Returns true for every document without inspecting it.
     */
    @Override
    protected boolean preParseChapterContent(String src, Document doc) throws BookOffLineException {
        return true;
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }
}
