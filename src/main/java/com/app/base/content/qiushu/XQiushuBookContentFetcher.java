/*
 * Scrapes one novel site into the app's models: book pages become BookData plus a chapter
 * directory, a form search becomes a ListBookMsg, and chapter pages become cached text. doWorkInfo
 * is the core path. It fetches the book page at base URL plus "/t/<id>/", parses it with Jsoup and
 * builds the BookData. It then fills and caches a ReadDirInfo, stores the linked books as
 * RecommendBook rows, and finally saves the book. getBook and getSplitDirectoryFromNetSync both
 * run through doWorkInfo, and chapter downloads rebuild the same book URL and append the chapter
 * path. Base URLs, the search path and the directory path all come from the inherited parser.
 */
package com.app.base.content.qiushu;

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
import com.milevia.bean.BookIds;
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XQiushuBookContentFetcher extends BaseBookContentFetcher {

    /**
     * Static, so every fetcher instance shares one formatter; since SimpleDateFormat is not
     * thread-safe, the parse below locks on this object.
     */
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    /**
     * Matches chapter-style links such as "/txt12345.html", from which "12345" is kept; it is
     * tried before bookIdPattern wherever ids are extracted.
     */
    Pattern chapterIdPattern = Pattern.compile("txt\\d+");
    /**
     * Fallback for book-style links such as "/t/678/", yielding "678"; links that match neither
     * pattern are skipped.
     */
    Pattern bookIdPattern = Pattern.compile("t/\\d+");

    public XQiushuBookContentFetcher() {
        super(BookSource.BOOK_SRC_xqiuShu);
    }

    /**
     * Fetches and parses the book page, returning the stored BookData. When directoryStr is
     * non-null, the chapters are appended to that object in place, which is how
     * getSplitDirectoryFromNetSync receives its result. A 404, a null body or a failed parse
     * raises DirectoryNotFoundException. Side effects include caching the directory, upserting
     * recommendation rows and upserting the book.
     */
    private BookData doWorkInfo(String bookId, @Nullable ReadDirInfo directoryStr) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        String realOriginBookId = getSourceBookId(bookId);
        String originBookId = realOriginBookId;
        // The stored source id may carry slashes on either side; stripping them turns "/123/" into
        // "123", so the URL gets exactly one slash on each side.
        if (originBookId.startsWith("/")) {
            originBookId = originBookId.replaceFirst("/", "");
        }
        if (originBookId.endsWith("/")) {
            originBookId = originBookId.substring(0, originBookId.length() - 1);
        }
        String url = getFirstBaseUrl() + "/t/" + originBookId + "/";
        Element doc = null;
        String result;
        try {
            result = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bookId);
        }
        try {
            doc = Jsoup.parse(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (doc == null || result == null) {
            throw new DirectoryNotFoundException(bookId);
        }
        String cover = "";
        try {
            Elements img = doc.select("div[class=book_cover]").select("img");
            cover = img.attr("src");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cover.contains("nocover.")) cover = "";
        String author = null;
        String name = null;
        String category = null;
        try {
            Elements authorEl = doc.select("div[class=xiaoshuo]").select("div[class=title]");
            name = authorEl.select("h1").text();
            // The author span text has its "文/" prefix removed; if these lookups throw, name and
            // author stay null.
            author = authorEl.select("span[class=author]").text().replace("文/", "");
        } catch (Exception e) {

        }
        try {
            category = doc.select("div[class=nowplace]").text().trim();
            // The breadcrumb text is cut between its first two " > " separators, so "Home >
            // Fantasy > Book" yields "Fantasy". If a step throws, category keeps whatever value
            // the earlier steps assigned.
            category = category.substring(category.indexOf(" > ") + 3, category.length());
            category = category.substring(0, category.indexOf(" > "));

        } catch (Exception e) {

        }
        // nextInt(300000) returns 0 to 299999, so the stored word count falls between 800000 and
        // 1099999.
        float wordnum = 800000 + new Random().nextInt(300000);
        long dt = -1;
        try {
            Date d = new Date();
            Elements lastupdateEl = doc.select("div[class=nowplace]").select("span[id=view_new]");
            String lastupdate_str = lastupdateEl.text().trim().replace("小说更新时间:", "");
            // The date is converted to epoch seconds; if the label is missing or the text does not
            // fit the pattern, dt stays -1.
            synchronized (webDateFormat) { dt = webDateFormat.parse(lastupdate_str).getTime() / 1000; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String brief = "作者太懒了，连简介都懒得写咯!";
        try {
            // Takes the second paragraph of the intro block; if fewer than two exist, get(1)
            // throws and the default brief text is kept.
            brief = doc.select("div[class=intro]").select("p").get(1).text().trim();
        } catch (Exception e) {

        }

        BookData data = new BookData();
        data.setSrc_type(getType());
        data.setSrcId(bookId);
        data.setAuthor(author);
        data.setBrief(formatBrief(brief));
        data.setCateName(category);
        data.setCover(cover);
        data.setTitle(name);
        data.setWords((int) wordnum);
        data.setDirId(null);
        data.setLastUpdateTime(dt);
        data.setLastSyncTime(System.currentTimeMillis() / 1000);
        System.gc();
        List<Chapter> chapterList = new ArrayList<>();
        List<Element> bookList = new ArrayList<>();
        try {
            Elements listElements = doc.select("div[class=book_con_list]");
            Elements bookListEL;
            // When the page has more than one chapter list block, the second is used, otherwise
            // the first. With no block at all, get(0) throws into the outer catch and the chapter
            // list stays empty.
            if (listElements.size() > 1) {
                bookListEL = listElements.get(1).select("li");
            } else {
                bookListEL = listElements.get(0).select("li");
            }
            for (Element element : bookListEL) {
                try {
                    String sourceUrl = element.select("a").attr("href");
                    String sourceName = element.select("a").text().trim();
                    if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(sourceName))
                        continue;
                    Chapter ch = new Chapter();
                    // The id keeps the full href, while the URL set below has every configured
                    // base domain removed, so that chapter downloads can prefix their own base.
                    ch.id = sourceUrl;
                    ch.name = sourceName;

                    List<String> baseUrl = parser.getBaseUrl();
                    for (String domain : baseUrl) {
                        sourceUrl = sourceUrl.replace(domain, "");
                    }
                    ch.setUrl(sourceUrl);
                    chapterList.add(ch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ReadDirInfo dirInfo;
        if (directoryStr == null) {
            // With no caller-supplied directory, a fresh one is created from the book data and the
            // parser's default path.
            dirInfo = ReadDirInfo.create(data, parser.getDefaultDirPath());
        } else {
            dirInfo = directoryStr;
        }
        dirInfo.addData(chapterList);
        dirInfo.setNextSplitDir(null);

        //缓存目录
        cacheDir(data.getDbIdSafty(), dirInfo);
        // Each link in this block becomes a RecommendBook tied to this book's DB id, stored with
        // style 1 and empty metadata apart from its name.
        Elements exchangeRecommendEL = doc.select("div[class=book_lj]").select("a");

        for (Element element : exchangeRecommendEL) {
            String srcId = element.attr("href");
            // only the first base url is stripped here
            Iterator<String> domains = parser.getBaseUrl().iterator();
            if (domains.hasNext()) {
                srcId = srcId.replace(domains.next(), "");
            }
            Matcher matcher = chapterIdPattern.matcher(srcId);
            boolean hasFound = matcher.find();
            String id = null;
            if (hasFound) {
                // The "txt" prefix is removed, so "txt42" becomes "42"; the stored srcId is then
                // the source type, "__", and the id.
                id = srcId.substring(matcher.start(), matcher.end()).replace("txt", "");
            } else {
                Matcher matcher2 = bookIdPattern.matcher(srcId);
                hasFound = matcher2.find();
                if (hasFound) {
                    id = srcId.substring(matcher2.start(), matcher2.end()).replace("t/", "");
                } else {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(id)) {
                RecommendBook book = new RecommendBook();
                srcId = getType() + "__" + id;
                book.setAuthor("");
                book.setBrief("");
                book.setCateName("");
                book.setCover("");
                book.setSrcId(srcId);
                book.setrId(data.getDbIdSafty());
                book.setName(element.text());
                book.setStyle(1);
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(book);
            }
        }
        // Links in the footer navigation go through the same id extraction and are stored as
        // recommendations too, but here every base domain is removed before matching.
        Elements pageJump = doc.select("div[class=foot_nav]").select("a");
        for (Element element : pageJump) {
            String srcId = element.attr("href");
            List<String> baseUrl = parser.getBaseUrl();
            for (String domain : baseUrl) {
                srcId = srcId.replace(domain, "");
            }
            Matcher matcher = chapterIdPattern.matcher(srcId);
            boolean hasFound = matcher.find();
            String id = null;
            if (hasFound) {
                id = srcId.substring(matcher.start(), matcher.end()).replace("txt", "");
            } else {
                Matcher matcher2 = bookIdPattern.matcher(srcId);
                hasFound = matcher2.find();
                if (hasFound) {
                    id = srcId.substring(matcher2.start(), matcher2.end()).replace("t/", "");
                } else {
                    continue;
                }
            }
            if (!TextUtils.isEmpty(id)) {
                RecommendBook book = new RecommendBook();
                book.setAuthor("");
                book.setBrief("");
                book.setCateName("");
                book.setCover("");
                // Here the id is stored with the type prefix, like the recommendation block
                // above.
                book.setSrcId(getType() + "__" + id);
                book.setrId(data.getDbIdSafty());
                book.setName(element.text());
                book.setStyle(1);
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(book);
            }
        }
        // The book is saved only after the directory and recommendations are handled; an exception
        // in those steps escapes before this upsert.
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(data);
        return data;
    }

    @Override
    protected boolean preParseChapterContent(String chapterUrl, Document doc) throws BookOffLineException {

        return true;
    }

    @Override
    public ListBookMsg doSearch(String searchKey, String customUrl) throws NetErrorTimeoutException {
        ListBookMsg blist = new ListBookMsg();
        String baseUrl = "";
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return blist;
        }
        String searchUrl = customUrl;
        if (TextUtils.isEmpty(searchUrl)) {
            searchUrl = parser.getSearchUrl();
        }
        // Joins base and path with exactly one slash, whether or not the configured path starts
        // with one.
        if (searchUrl.startsWith("/")) {
            searchUrl = baseUrl + searchUrl;
        } else {
            searchUrl = baseUrl + "/" + searchUrl;
        }
        String result = null;
        try {
            Map<String, Object> params = new HashMap<>();
            try {
                // If encoding fails, the searchkey parameter is simply left out of the form.
                params.put("searchkey", URLEncoder.encode(searchKey, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("submit", "");
            result = NetWorkUtil.postNetString(searchUrl, "application/x-www-form-urlencoded", params);
        } catch (NetErrorResourceNotFoundException e) {

        }
        if (result == null) return blist;
        Elements doc;
        try {
            Document document = Jsoup.parse(result);
            doc = document.select("ul[class=read_list]").select("li");
            List<ListBook> items = new ArrayList<>();

            SimpleDateFormat format2 = new SimpleDateFormat("yy-MM-dd");
            for (Element element : doc) {
                String cover = element.select("div[class=pic]").select("img").attr("src");
                if (!TextUtils.isEmpty(cover)) {
                    // Relative cover paths are made absolute against the first base URL, while
                    // full "http" links are kept as they are.
                    if (!cover.toLowerCase().startsWith("http")) {
                        if (cover.startsWith("/")) {
                            cover = baseUrl + cover;
                        } else {
                            cover = baseUrl + "/" + cover;
                        }
                    }
                }
                if (cover.contains("nocover.")) cover = "";
                String title = element.select("dd[class=w1]").select("span[class=t1]").select("a").text().replace("《", "").replace("》", "");
                String url = element.select("dd[class=w1]").select("span[class=t1]").select("a").attr("href");

                if (url.startsWith("http")) {
                    List<String> baseUrls = parser.getBaseUrl();
                    for (String domain : baseUrls) {
                        url = url.replace(domain, "");
                    }
                }
                String srcId;
                Matcher matcher = chapterIdPattern.matcher(url);
                boolean hasFound = matcher.find();
                if (hasFound) {
                    srcId = url.substring(matcher.start(), matcher.end()).replace("txt", "");
                } else {
                    Matcher matcher2 = bookIdPattern.matcher(url);
                    hasFound = matcher2.find();
                    if (hasFound) {
                        srcId = url.substring(matcher2.start(), matcher2.end()).replace("t/", "");
                    } else {
                        continue;
                    }
                }

                String authorStr = element.select("dd[class=w1]").select("span[class=t2]").text();
                String author;
                try {
                    // Drops the first three characters of the author field and stops at the
                    // update-time label. When the label is missing, indexOf gives -1, substring
                    // throws, and the author becomes empty.
                    author = authorStr.substring(3, authorStr.indexOf("更新时间：")).trim();
                } catch (Exception e) {
                    author = "";
                    e.printStackTrace();
                }
                long lastUpTime = System.currentTimeMillis();
                try {
                    // Parses the text after the label with the two-digit-year format, giving
                    // milliseconds; on failure the current time is kept, and either way it is
                    // divided to seconds below.
                    lastUpTime = format2.parse(authorStr.substring(authorStr.indexOf("更新时间："))
                            .replace("更新时间：", "").trim()).getTime();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String breif = element.select("dd[class=w1]").select("span[class=t3]").text();
                ListBook item = new ListBook();
                item.setAuthor(author);
                item.setCover(cover);
                item.setBookid(getType() + "__" + srcId);
                item.setTitle(title);
                item.setSrc_type(getType());
                item.setCateName("");
                item.setLastUpdateTime(lastUpTime / 1000);
                Chapter lastChapter = new Chapter();
                lastChapter.setName(element.select("dd[class=w1]").select("span[class=t4]").select("a").text());
                String lastChapterId = element.select("dd[class=w1]").select("span[class=t4]").select("a").attr("href");

                // Only absolute links have the base domains removed, so the latest chapter's id
                // and URL are site-relative.
                if (lastChapterId.startsWith("http")) {
                    List<String> tempBs = parser.getBaseUrl();
                    for (String domain : tempBs) {
                        lastChapterId = lastChapterId.replace(domain, "");
                    }
                }
                lastChapter.setId(lastChapterId);
                lastChapter.setUrl(lastChapterId);
                item.setLastestChapter(lastChapter);
                item.setBrief(breif);
                items.add(item);
            }
            blist.setTotal(items.size());
            blist.setNext("");
            blist.setData(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(customUrl)) {
            //默认搜索时，按书名和作者从本地书库补全第一条结果的封面
            ListBook book = null;
            // Only the first result is checked, and only when its cover is empty; a local book
            // whose title and author give the same DB id supplies the cover.
            if (blist.hasData()) {
                book = blist.getData().get(0);
            }


            if (book != null && TextUtils.isEmpty(book.getCover())) {
                String cover = "";
                String dbId = BookIds.makeDbId(book.getTitle(), book.getAuthor());
                BookData bookData = XApp.getInstance().getDBHelper().bookDataDao().getBookByDBId(dbId);
                if (bookData != null)
                    cover = bookData.getCover();
                if (!TextUtils.isEmpty(cover)) {
                    book.setCover(cover);
                }
            }
        }

        return blist;
    }

    @Override
    public BookData getBook(String bid) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            return doWorkInfo(bid, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(bid);
        }
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String longBookId = bookData.getSrcId();
        String originBookId = getSourceBookId(longBookId);

        String tempId = originBookId;
        if (tempId.startsWith("/")) {
            tempId = tempId.replaceFirst("/", "");
        }
        if (tempId.endsWith("/")) {
            tempId = tempId.substring(0, tempId.length() - 1);
        }

        String baseUrl = getFirstBaseUrl();
        String chapterPageBaseUrl = baseUrl + "/t/" + tempId + "/";

        String chapterId = chapter.getUrl();


        if (chapterId.isEmpty()) throw new ChapterContentErrorException(chapter);
        // Removes the leading slash because chapterPageBaseUrl already ends with one.
        if (chapterId.startsWith("/")) chapterId = chapterId.substring(1);

        String chapterUrl = chapterPageBaseUrl + chapterId;

        String result = "";
        try {
            result = NetWorkUtil.getNetString(chapterUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        String content = parseChapterContent(tempId, chapter, result, bookData.getTitle());
        saveCache(bookData, chapter, content);
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }


    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData curBook, @NonNull String directoryStr) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        ReadDirInfo dirInfo = ReadDirInfo.create(curBook, parser.getDefaultDirPath());
        doWorkInfo(curBook.getSrcId(), dirInfo);
        return dirInfo;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData b) {
        return true;
    }

}
