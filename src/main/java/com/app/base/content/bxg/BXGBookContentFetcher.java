/*
 * Scrapes one book site's HTML with Jsoup to serve the base fetcher's search, book metadata,
 * chapter directory and chapter text. doSearch posts a form and maps each result item to a
 * ListBook. getBook and getSplitDirectoryFromNetSync both go through doWorkInfo, which fetches the
 * book page once, builds BookData, fills and caches the directory, and stores recommended books in
 * the database. Chapter text is then fetched from the relative URLs that doWorkInfo stored, parsed
 * by the base class and cached. Links are made relative by stripping every configured base URL,
 * and rebuilt with the first base URL when requested.
 */
package com.app.base.content.bxg;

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
import com.milevia.PathUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BXGBookContentFetcher extends BaseBookContentFetcher {
    /**
     * SimpleDateFormat is not thread-safe, so every parse below synchronizes on this shared
     * instance; the pattern has day precision, so parsed times fall at midnight in the default
     * time zone.
     */
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public BXGBookContentFetcher() {
        super(BookSource.BOOK_SRC_bixiange);
    }

    @Override
    public ListBookMsg doSearch(String keyword, String _searchUrl) throws NetErrorTimeoutException {
        // Without a usable base URL the search returns an empty ListBookMsg instead of throwing.
        String baseUrl = "";
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }
        // An empty _searchUrl means a first-page search using the parser's configured URL;
        // otherwise it is a paging URL such as the next link returned by an earlier call.
        String searchUrl = TextUtils.isEmpty(_searchUrl) ? parser.getSearchUrl() : _searchUrl;
        // Ensures exactly one slash between host and path whether or not the configured path
        // starts with one.
        String url = baseUrl + (searchUrl.startsWith("/") ? searchUrl : ("/" + searchUrl));
        String searchInfo = "";
        try {
            Map<String, Object> body = new HashMap<>();
            try {
                // The keyword is percent-encoded as GB2312 before going into the form body; if
                // that charset were unavailable the keyboard field would simply be left out.
                body.put("keyboard", URLEncoder.encode(keyword, "gb2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            body.put("show", "title");
            body.put("classid", "0");
            searchInfo = NetWorkUtil.postNetString(url, "application/x-www-form-urlencoded", body);
        } catch (NetErrorResourceNotFoundException e) {
            return new ListBookMsg();
        }
        ListBookMsg res = new ListBookMsg();
        try {
            Document doc = Jsoup.parse(searchInfo);
            Elements bookList = doc.select("div[class=list]").select("li");
            ListBook book = null;
            List<ListBook> books = new ArrayList<>();
            for (Element bi : bookList) {
                //image
                String imgUrl = bi.select("div[class=cover]").select("img").attr("src");
                // The placeholder image is turned into an empty cover so the first-page check at
                // the end can fill it from the database.
                if (imgUrl.contains("notimg.gif")) {
                    imgUrl = "";
                } else if (!TextUtils.isEmpty(imgUrl) && !imgUrl.toLowerCase().startsWith("http")) {
                    imgUrl = imgUrl.startsWith("/") ? (baseUrl + imgUrl) : (baseUrl + "/" + imgUrl);
                }
                Elements div = bi.select("div[class=title]").select("strong").select("a");
                //detail
                long startTime = System.currentTimeMillis();
                // If the time span is absent or unparsable, startTime keeps the current time set
                // just above.
                try {
                    String startTimeWeb = bi.select("div[class=tips]").select("span:matches(时间：)").text().replace("时间：", "");
                    synchronized (webDateFormat) {
                        startTime = webDateFormat.parse(startTimeWeb).getTime();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //url
                String bookTitle = div.text();
                String bookUrl = div.attr("href");
                //去除起始值
                List<String> baseUrls = parser.getBaseUrl();
                // Removing each configured base URL leaves only the path, which is what gets
                // stored in the source id.
                for (String baseUrl2 : baseUrls) {
                    bookUrl = bookUrl.replace(baseUrl2, "");
                }
                // Source ids take the form type + "__" + relative path, the same form doWorkInfo
                // uses for recommendations.
                String bookSrcId = getType() + "__" + bookUrl;
                String bookBrief = bi.select("div[class=descript]").text();
                book = new ListBook();
                book.setCover(imgUrl);
                book.setBookid(getType() + "__" + bookSrcId);
                book.setTitle(bookTitle);
                book.setSrc_type(getType());
                book.setCateName("");
                // Milliseconds to seconds, matching the seconds stored by doWorkInfo.
                book.setLastUpdateTime(startTime/1000);
                book.setBrief(bookBrief);
                books.add(book);
            }
            // Stays -1 when the total link is missing or its number cannot be parsed.
            int count = -1;
            try {
                count = Integer.parseInt(doc.select("a:matches(总数)").select("b").text());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Total, next link and data are only set here, so any earlier exception in the outer
            // try leaves res empty.
            try {
                String nextUrl = doc.select("a:matches(下一页)").attr("href");
                //去除起始值
                List<String> baseUrls = parser.getBaseUrl();
                for (String baseUrl2 : baseUrls) {
                    nextUrl = nextUrl.replace(baseUrl2, "");
                }
                res.setTotal(count);
                res.setNext(nextUrl);
                res.setData(books);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //如果是第一页，而且首页图片为空
        if (TextUtils.isEmpty(_searchUrl)) {
            ListBook bookData = res.hasData() ? res.getData().get(0) : null;
            if (bookData != null) {
                if (TextUtils.isEmpty(bookData.getCover())) {
                    BookData bookByDBId = XApp.getInstance().getDBHelper().bookDataDao().getBookByDBId(BookIds.makeDbId(bookData.getTitle(), bookData.getAuthor()));
                    String cover = bookByDBId != null ? bookByDBId.getCover() : "";
                    if (!TextUtils.isEmpty(cover)) {
                        bookData.setCover(cover);
                    }
                }
            }
        }
        return res;
    }

    @Override
    public BookData getBook(String srcId) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException {
        // Passing null makes doWorkInfo create and cache its own directory.
        return doWorkInfo(srcId,null);
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, FormatUnsupportedException, BookOffLineException, DirectoryNotFoundException {
        //书籍地址
        String bookUrl = getSourceBookId(bookData.getSrcId());
        // Trims one leading and one trailing slash, so "/book/12/" becomes "book/12".
        if (bookUrl.startsWith("/"))
            bookUrl = bookUrl.replaceFirst("/", "");
        if (bookUrl.endsWith("/"))
            bookUrl = bookUrl.substring(0, bookUrl.length() - 1);

        //主机地址
        String baseUrl = getFirstBaseUrl();
        String catlogUrl = chapter.getUrl();
        //章节内容
        if (catlogUrl.isEmpty())
            throw new ChapterContentErrorException(chapter);
        // Strips a leading slash so the join below yields a single slash.
        catlogUrl = catlogUrl.startsWith("/") ? catlogUrl.substring(1) : catlogUrl;
        String chapterUrl = baseUrl + "/" + catlogUrl;
        String chapterInfo = "";
        try {
            chapterInfo = NetWorkUtil.getNetString(chapterUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        String content = parseChapterContent(bookUrl, chapter, chapterInfo, bookData.getTitle());
        // The cache is written only after parseChapterContent returns, so a failed parse stores
        // nothing.
        saveCache(bookData, chapter, content);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookData, @NonNull String type) throws NetErrorTimeoutException, DirectoryNotFoundException, FormatUnsupportedException, BookOffLineException, BookParamErrorException {
        // The directory is created here and filled in place by doWorkInfo; the BookData it returns
        // is discarded.
        ReadDirInfo dir = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
        doWorkInfo(bookData.getSrcId(),dir);
        return dir;
    }

    @Override
    public boolean preParseChapterContent(String chapterId, Document doc) throws BookOffLineException {
        // No pre-check is done for this source, so every chapter document is accepted.
        return true;
    }

    /**
     * Downloads the book page, builds BookData from it, fills getDir (or a fresh directory) with
     * the chapter list and caches it, and saves recommended books. Throws BookOffLineException
     * when the page is missing.
     */
    private BookData doWorkInfo(String srcId,@Nullable ReadDirInfo getDir) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException {
        //书籍地址
        String bookUrl = getSourceBookId(srcId);
        if (bookUrl.startsWith("/"))
            bookUrl = bookUrl.replaceFirst("/", "");
        if (bookUrl.endsWith("/"))
            bookUrl = bookUrl.substring(0, bookUrl.length() - 1);
        //主机地址
        String baseUrl = getFirstBaseUrl();

        String bookInfo = "";
        String realBookUrl = baseUrl + "/" + bookUrl;
        try {
            bookInfo = NetWorkUtil.getNetString(realBookUrl);
        } catch (NetErrorResourceNotFoundException e) {
            //书籍不存在了
            throw new BookOffLineException(srcId);
        }
        Document doc = null;
        String imgUrl = null;
        String bookTitle = null;
        String bookAuthor = null;
        String bookBrief = null;
        String bookType = null;
        int chapterCount = 0;
        // fallback word count when the size cannot be parsed
        float size = new Random().nextInt(1000) + 10000;
        // Stays -1 when the time span is missing or unparsable.
        long startTime = -1;
        try {
            doc = Jsoup.parse(bookInfo);
            // The title is read from the cover image's alt text.
            Elements infos = doc.select("div[class=info-left]").select("div[class=cover]");
            //alt
            bookTitle = infos.select("img").attr("alt");
            //image
            imgUrl = infos.select("img").attr("src");
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.toLowerCase().startsWith("http")) {
                imgUrl = imgUrl.startsWith("/") ? (baseUrl + imgUrl) : (baseUrl + "/" + imgUrl);
            }
            Elements dIf = doc.select("div[class=info-right]").select("div[class=desc]");
            bookBrief = dIf.select("div[class=descInfo]").text().trim();
            //descTip
            Elements spans = dIf.select("div[class=descTip]").select("span");
            // The descTip spans are read by position: 0 category, 1 size, 2 author, 3 time. A
            // missing span 0 or 1 throws into the outer catch; 2 and 3 are caught locally.
            bookType = spans.get(0).text().trim().replace("分类：", "");

            String sizeStr = spans.get(1).text().trim().replace("大小：", "");
            // The page size is turned into a word estimate: "1.5MB" gives 1.5 * 1000 * 1000 / 3 =
            // 500000 and "300KB" gives 300 * 1000 / 3 = 100000.
            if (sizeStr.endsWith("MB")) {
                float sizeM = Float.valueOf(sizeStr.replace("MB", "").replaceAll(" ", "")); //MB
                size = (sizeM * 1000) * 1000 / 3;
            } else if (sizeStr.endsWith("KB")) {
                float sizeT = Float.valueOf(sizeStr.replace("KB", "").replaceAll(" ", ""));//KB
                size = (sizeT * 1000) / 3;
            } else {
                try {
                    // A bare number is halved, so "20000" gives 10000; text that does not parse
                    // keeps the random fallback.
                    size = Float.valueOf(sizeStr.replace(" ", "")) / 2;
                } catch (Exception e) {
                    //不处理
                }
            }
            try {
                bookAuthor = spans.get(2).text().trim().replace("作者：", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String startTimeWeb = new Date().toString();
                // The placeholder from the line above is always replaced before parsing.
                startTimeWeb = spans.get(3).text().trim().replace("时间：", "");
                synchronized (webDateFormat) {
                    // Stored directly in seconds, unlike doSearch, which divides by 1000 later.
                    startTime = webDateFormat.parse(startTimeWeb).getTime() / 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Elements cIf = doc.select("div[class=catalog]").select("ul[class=clearfix]").select("li");
            // The chapter count is the number of catalog list items, counted before any chapter is
            // built.
            chapterCount = cIf.size();
            BookData bookData = new BookData();
            bookData.setSrcId(srcId);
            bookData.setSrc_type(4);
            bookData.setAuthor(bookAuthor);
            bookData.setBrief(bookBrief);
            bookData.setCover(imgUrl);
            bookData.setTitle(bookTitle);
            bookData.setCateName(bookType);
            bookData.setChaptercount(chapterCount);
            bookData.setWords((int) size);
            bookData.setLastUpdateTime(startTime);
            //目录
            ReadDirInfo dirInfo = getDir == null ? ReadDirInfo.create(bookData, parser.getDefaultDirPath()) : getDir;
            List<Chapter> datas = new ArrayList<>();
            for (Element cElement : cIf) {
                Chapter chapter = new Chapter();
                String catalogUrl = cElement.select("a").attr("href");
                List<String> baseUrls = parser.getBaseUrl();
                for (String baseUrl2 : baseUrls) {
                    catalogUrl = catalogUrl.replace(baseUrl2, "");
                }
                // The chapter id is derived from the relative URL through PathUtil, so two links
                // with the same path get the same id.
                chapter.id = (PathUtil.formatStringForPath(catalogUrl));
                chapter.url = catalogUrl;
                chapter.name = (cElement.select("a").text());
                datas.add(chapter);
            }
            // The directory is cached under the book's database id, so a later call for the same
            // book writes to the same key.
            dirInfo.addData(datas);
            cacheDir(bookData.getDbIdSafty(), dirInfo);
            //猜你喜欢
            Elements likes = doc.select("div[class=recommend]").select("li");
            for (Element like : likes) {
                //url
                String likeUrl = like.select("a").attr("href");
                List<String> baseUrls2 = parser.getBaseUrl();
                for (String baseUrl2 : baseUrls2) {
                    likeUrl = likeUrl.replace(baseUrl2, "");
                }
                String bookSrcId = getType() + "__" + likeUrl;
                String bookTitleLike = like.select("a").text();
                RecommendBook rb = new RecommendBook();
                rb.setSrcId(bookSrcId);
                rb.setrId(bookData.getDbIdSafty());
                rb.setName(bookTitleLike);
                rb.setStyle(1);
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(rb);
            }
            return bookData;
        } catch (Exception e) {
            throw new NetErrorTimeoutException();
        }
    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        // Any non-null BookData counts as valid; no field is checked.
        return bookData != null;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        // This source does not reuse cached content when the user switches between sources.
        return false;
    }
}
