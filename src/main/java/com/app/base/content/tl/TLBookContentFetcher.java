/*
 * Scrapes a novel website's HTML. A book page supplies metadata, the full chapter list and
 * recommended books; chapter pages supply text, and the search page supplies result lists.
 * doWorkInfo does the book-page work for both getBook and getSplitDirectoryFromNetSync, caching
 * the directory and storing the book and its recommendations in the local database. Chapter text
 * is fetched from the chapter's relative URL joined to the first base URL, then parsed by the
 * inherited parseChapterContent before saveCache. Links are made relative by removing every
 * configured base URL from them.
 */
package com.app.base.content.tl;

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

public class TLBookContentFetcher extends BaseBookContentFetcher {
    public TLBookContentFetcher() {
        super(BookSource.BOOK_SRC_tl);
    }

    /**
     * Finds the book path inside a longer link, e.g. '/files/article/html/12/12345/' within a
     * chapter URL; what follows '/files/article/html' serves as the book id.
     */
    Pattern bookUrlPattern = Pattern.compile("/files/article/html/\\d+/\\d+/");

    /**
     * SimpleDateFormat isn't thread-safe, so this shared instance is only used inside a
     * synchronized block.
     */
    private static final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Downloads the book's info page and parses it into a BookData, appends the chapter list to
     * splitDir (a new ReadDirInfo when null) and caches that directory, then saves the recommended
     * books and finally the book itself. Each metadata field is read in its own try, so a failure
     * on one tag keeps that field's default; Jsoup's attr returns an empty string when nothing
     * matches.
     */
    private BookData doWorkInfo(String bookId, @Nullable ReadDirInfo splitDir) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        // Leading and trailing slashes are stripped, so '/12/12345/' from getSourceBookId becomes
        // '12/12345' and the page URL ends in '/files/article/html/12/12345/'.
        String bookIddd = getSourceBookId(bookId);
        if (bookIddd.startsWith("/"))
            bookIddd = bookIddd.replaceFirst("/", "");
        if (bookIddd.endsWith("/"))
            bookIddd = bookIddd.substring(0, bookIddd.length() - 1);
        String baseUrl = getFirstBaseUrl();
        String dirUrl = baseUrl + "/files/article/html/" + bookIddd + "/";
        Document document = null;
        try {
            String infoPage = NetWorkUtil.getNetString(dirUrl);
            // A parse failure is only logged; the null check below turns it into
            // DirectoryNotFoundException, as happens with NetErrorResourceNotFoundException, while
            // timeouts propagate.
            try {
                document = Jsoup.parse(infoPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bookId);
        }
        if (document == null) {
            throw new DirectoryNotFoundException(bookId);
        }

        String cover = "";
        String name, desc, author, type;
        name = author = null;
        type = "";
        // This default brief survives only if reading the intro element throws; a missing element
        // yields an empty string instead.
        desc = "作者太懒了，连简介都懒得写咯!";
        int words = 0;
        boolean finished = false;
        long lastUpdateDate = -1;
        try {
            cover = document.select("meta[property=og:image]").attr("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relative cover paths are made absolute: 'img/1.jpg' and '/img/1.jpg' both become
        // <base>/img/1.jpg.
        if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
            cover = getFirstBaseUrl() + (cover.startsWith("/") ? "" : "/") + cover;
        }
        try {
            name = document.select("meta[property=og:novel:book_name]").attr("content");
            author = document.select("meta[property=og:novel:author]").attr("content");
        } catch (Exception e) {
        }
        try {
            type = document.select("meta[property=og:novel:category]").attr("content");
        } catch (Exception ee) {
        }

        try {
            String p_status = document.select("meta[property=og:novel:status]").attr("content");
            // Any status without the ongoing-serial marker counts as finished, including an empty
            // one from a missing tag.
            finished = !p_status.contains("连载");
        } catch (Exception e1) {
        }
        try {
            Date lastUpdateDateTZ = new Date();
            String updateTime = document.select("meta[property=og:novel:update_time]").attr("content");
            // Stored in seconds; a missing or unparsable time leaves -1.
            synchronized (updateDateFormat) { lastUpdateDate = updateDateFormat.parse(updateTime).getTime() / 1000; }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            desc = document.select("div[id=intro]").text().trim();
        } catch (Exception e) {
        }
        BookData tmpBook = new BookData();
        tmpBook.setSrc_type(getType());
        tmpBook.setSrcId(bookId);
        tmpBook.setAuthor(author);
        tmpBook.setBrief(formatBrief(desc));
        tmpBook.setCateName(type);
        tmpBook.setCover(cover);
        tmpBook.setTitle(name);
        tmpBook.setWords(words);
        tmpBook.setDirId(null);
        tmpBook.setLastUpdateTime(lastUpdateDate);
        tmpBook.setLastSyncTime(System.currentTimeMillis() / 1000);
        tmpBook.setFinished(finished);
        System.gc();
        List<Chapter> chapters = new ArrayList<>();
        List<RecommendBook> recommendBooks = new ArrayList<>();
        try {
            // Chapter links come from the list block. Entries with no href or no text are skipped,
            // and a failure on one link drops only that link.
            Elements selectPart = document.select("div[class=box_con]").select("div[id=list]").select("a");
            for (Element mEle : selectPart) {
                try {
                    String cHerf = mEle.attr("href");
                    String cName = mEle.text().trim();
                    if (TextUtils.isEmpty(cHerf) || TextUtils.isEmpty(cName)) {
                        continue;
                    }
                    Chapter tmpChapter = new Chapter();
                    tmpChapter.name = cName;
                    for (String tmpBase : parser.getBaseUrl()) {
                        cHerf = cHerf.replace(tmpBase, "");
                    }
                    tmpChapter.setUrl(cHerf);
                    // The id is the file name without its extension, so '/12/12345/678.html' gives
                    // '678'; an href with no dot throws here and that link is dropped.
                    tmpChapter.id = cHerf.substring(cHerf.lastIndexOf("/") + 1, cHerf.lastIndexOf("."));
                    chapters.add(tmpChapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //判断重复数据
            int delCount = 0;
            // Removes a leading block that mirrors the end of the list in reverse, as judged by
            // Chapter.equals. For F, E, A, B, C, D, E, F the first two pairs match, delCount is 2,
            // and A through F remain. Only the first half is compared, so at most half the list is
            // removed.
            for (int i = 0; i < chapters.size() / 2; i++) {
                if (chapters.get(i).equals(chapters.get(chapters.size() - 1 - i))) {
                    delCount++;
                } else {
                    break;
                }
            }
            for (int i = 0; i < delCount; i++) {
                chapters.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole list comes from one page, so no further split is linked; the directory is
        // cached under the book's database id.
        splitDir = splitDir == null ? ReadDirInfo.create(tmpBook, parser.getDefaultDirPath()) : splitDir;
        splitDir.addData(chapters);
        splitDir.setNextSplitDir(null);
        cacheDir(tmpBook.getDbIdSafty(), splitDir);
        // book links look like "/files/article/html/4/4439/"
        Elements hotBooks = document.select("div[id=listtj]").select("a");
        // Each recommended link that matches bookUrlPattern is stored with an id like
        // '<type>__/12/12345/' and tied to this book through rId.
        for (Element tmp_e : hotBooks) {
            String cHerf = tmp_e.attr("href");
            // Absolute links are cut down to their path before matching; relative ones are matched
            // as they are.
            if (cHerf.startsWith("http")) {
                for (String tmpBase : parser.getBaseUrl()) {
                    cHerf = cHerf.replace(tmpBase, "");
                }
            }
            Matcher matcher = bookUrlPattern.matcher(cHerf);
            if (matcher.find()) {
                String start = cHerf.substring(matcher.start(), matcher.end());
                String bookIid = start.replace("/files/article/html", "");
                if (TextUtils.isEmpty(bookIid)) {
                    continue;
                }
                RecommendBook book = new RecommendBook();
                String mId = getType() + "__" + bookIid;
                book.setAuthor("");
                book.setBrief("");
                book.setCateName("");
                book.setCover("");
                book.setSrcId(mId);
                book.setrId(tmpBook.getDbIdSafty());
                book.setName(tmp_e.text());
                book.setStyle(1);
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(book);
            }
        }
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(tmpBook);
        return tmpBook;

    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }

    @Override
    public BookData getBook(String bookId) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            // Every call downloads the info page again, which also refreshes the cached directory
            // and the recommendations; a missing page reports the book as offline.
            return doWorkInfo(bookId, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(bookId);
        }
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData book, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String bookIddd = getSourceBookId(book.getSrcId());
        if (bookIddd.startsWith("/"))
            bookIddd = bookIddd.replaceFirst("/", "");
        if (bookIddd.endsWith("/"))
            bookIddd = bookIddd.substring(0, bookIddd.length() - 1);
        String baseUrl = getFirstBaseUrl();
        String cUrl = chapter.getUrl();
        // An empty URL can't be fetched and is reported as a content error.
        if (cUrl.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }
        // Joined with a single slash, so '12/678.html' and '/12/678.html' both become
        // <base>/12/678.html.
        cUrl = baseUrl + "/" + (cUrl.startsWith("/") ? cUrl.substring(1) : cUrl);
        String chapterPage = null;
        try {
            chapterPage = NetWorkUtil.getNetString(cUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        // Parsing is left to the inherited parseChapterContent, and the text it returns is cached
        // as is.
        String content = parseChapterContent(getSourceBookId(book.getSrcId()), chapter, chapterPage, book.getTitle());
        saveCache(book, chapter, content);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String splitId) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        // Reruns the full book-page parse into a fresh directory, so the book record and its
        // recommendations are saved again as well.
        ReadDirInfo readDirInfo = ReadDirInfo.create(book, parser.getDefaultDirPath());
        doWorkInfo(book.getSrcId(), readDirInfo);
        return readDirInfo;
    }


    @Override
    public ListBookMsg doSearch(String key, String nextUrl) throws NetErrorTimeoutException {
        String baseUrl;
        try {
            // Without a usable base URL, the search returns an empty result instead of failing.
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }
        // The first page is the search URL with the keyword URL-encoded; later pages use the
        // previous result's next link as given. Either way, the path is then prefixed by the base
        // URL with a single slash.
        String req_url = TextUtils.isEmpty(nextUrl) ?
                parser.getSearchUrl() + "?keyword=" + Uri.encode(key) : nextUrl;
        req_url = req_url.startsWith("/") ? baseUrl + req_url : baseUrl + "/" + req_url;
        String result = null;
        try {
            // A missing page yields an empty result; timeouts still propagate.
            result = NetWorkUtil.getNetString(req_url);
        } catch (NetErrorResourceNotFoundException e) {
            return new ListBookMsg();
        }
        ListBookMsg mListBook = new ListBookMsg();
        // Any parse error after this point is logged, and the message is returned without whatever
        // fields had not yet been set, possibly with no data.
        try {
            Document nDoc = Jsoup.parse(result);
            Elements eleList = nDoc.select("div[class=result-list]").select("div[class=result-item result-game-item]");
            List<ListBook> mLists = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (int i = 0; i < eleList.size(); i++) {
                Element itemEle = eleList.get(i);
                Elements itemLink = itemEle.select("a[class=result-game-item-title-link]");
                String sourceId = itemLink.attr("href");
                if (sourceId.startsWith("http")) {
                    for (String tmpBase : parser.getBaseUrl()) {
                        sourceId = sourceId.replace(tmpBase, "");
                    }
                }
                // Items whose link holds no book path are skipped, so each result gets a
                // '<type>__/12/12345/' style id.
                Matcher matcher = bookUrlPattern.matcher(sourceId);
                String bookIid = null;
                if (matcher.find()) {
                    String start = sourceId.substring(matcher.start(), matcher.end());
                    bookIid = start.replace("/files/article/html", "");
                } else {
                    continue;
                }
                String cover = itemEle.select("img[class=result-game-item-pic-link-img]").attr("src");
                if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
                    cover = cover.startsWith("/") ? baseUrl + cover : baseUrl + "/" + cover;
                }
                // Placeholder images, recognised by 'nocover.' in the path, are dropped and leave
                // the item with no cover.
                cover = cover.contains("nocover.") ? "" : cover;
                String title = itemLink.attr("title");
                // Author and category each come from the paragraph carrying that label, with the
                // label text removed.
                String author = itemEle.select("p:matches(作者：)").text().replace("作者：", "");
                ListBook tmpListBook = new ListBook();
                tmpListBook.setAuthor(author);
                tmpListBook.setCover(cover);
                tmpListBook.setBookid(getType() + "__" + bookIid);
                tmpListBook.setTitle(title);
                tmpListBook.setSrc_type(getType());
                String cateName = itemEle.select("p:matches(类型：)").text().replace("类型：", "");
                tmpListBook.setCateName(cateName);
                tmpListBook.setBrief(itemEle.select("p[class=result-game-item-desc]").text());
                try {
                    String updateDate = itemEle.select("p:matches(更新时间：)").text().replace("更新时间：", "");
                    // Seconds since the epoch at local midnight; a missing or unparsable date
                    // leaves the update time unset.
                    long cTime = simpleDateFormat.parse(updateDate).getTime() / 1000;
                    tmpListBook.setLastUpdateTime(cTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The chapter is attached before it is filled, so a failure partway, such as
                    // getFirstBaseUrl throwing, still leaves a partly set chapter on the item; its
                    // id is the same relative href as its URL.
                    Chapter latestChapter = new Chapter();
                    tmpListBook.setLastestChapter(latestChapter);
                    latestChapter.setName(itemEle.select("a[cpos=newchapter]").text());
                    String href = itemEle.select("a[cpos=newchapter]").attr("href");
                    href = href.replace(getFirstBaseUrl(), "");
                    latestChapter.setUrl(href);
                    latestChapter.setId(href);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tmpListBook.setBrief("");
                mLists.add(tmpListBook);
            }
            // The link whose own text is the next-page label becomes the next URL; with no such
            // link, attr returns an empty string.
            mListBook.setNext(nDoc.select("div[class=search-result-page-main]").select("a:matchesOwn(下一页)").attr("href"));
            mListBook.setData(mLists);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return mListBook;
    }

    @Override
    protected boolean preParseChapterContent(String url, Document document) throws BookOffLineException {
        return true;
    }
}
