/*
 * Scrapes one web novel source with Jsoup, covering search results, a book's info page with its
 * chapter list and recommended books, and single chapter pages. Search builds result items. For
 * the first hit only, it fills in a cover from the local database, or else by fetching that book's
 * info page through getBook and storing the record. The info page parse in doWorkInfo is shared by
 * getBook and getSplitDirectoryFromNetSync, so one download yields the book record, the cached
 * directory and the saved recommendations together. Chapter URLs are stored relative to the site,
 * and chapter fetching joins them back onto the first base URL before handing the HTML to the
 * inherited parser and cache.
 */
package com.app.base.content.bqg;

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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BQGBookContentFetcher extends BaseBookContentFetcher {

    /**
     * Parses the info page's update stamp, which includes seconds. SimpleDateFormat is not
     * thread-safe, so its parse call below is wrapped in a synchronized block on this shared
     * static instance.
     */
    private static final SimpleDateFormat webDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat updateDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BQGBookContentFetcher() {
        super(BookSource.BOOK_SRC_bqg);
    }

    @Override
    public ListBookMsg doSearch(String txt, String history__not_use)
            throws NetErrorTimeoutException {
        // The search path is joined onto the backup base URL with exactly one slash between them,
        // whether or not the path already starts with one.
        String backupBaseUrl = parser.getBakBaseUrl();
        String searchUrl = parser.getSearchUrl();
        if (searchUrl.startsWith("/"))
            searchUrl = backupBaseUrl + searchUrl;
        else
            searchUrl = backupBaseUrl + "/" + searchUrl;
        String html = "";
        try {
            try {
                // The query is percent-encoded in gb2312. If that charset is unavailable, the raw
                // text is appended instead.
                html = NetWorkUtil.getNetString(searchUrl + "&s=" + (
                        "&q=" + URLEncoder.encode(txt, "gb2312")));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                html = NetWorkUtil.getNetString(searchUrl + "&s=" + ("&q=" + txt));
            }
        } catch (NetErrorResourceNotFoundException okHttpException) {
            // A missing search page gives an empty result rather than an error.
            return new ListBookMsg();
        }

        ListBookMsg searchRet = new ListBookMsg();
        // If parsing throws, searchRet keeps no data, so the cover step below is skipped and the
        // empty result is returned.
        try {
            Document document = Jsoup.parse(html);
            List<ListBook> listData = new ArrayList<>();
            Elements searchItemEleList = document.select("div[class=search-list]")
                    .select("ul")
                    .select("li");
            // Starts at 1, so the first li in the list never becomes a result.
            for (int i = 1; i < searchItemEleList.size(); i++) {
                Element element = searchItemEleList.get(i);
                String title = element.select("a").text();
                String linkUrl = element.select("a").attr("href");
                // The id is whatever follows the last slash of the link, so a link ending in
                // /book/123 gives 123. The stored book id prefixes it with the source type and two
                // underscores.
                String id = linkUrl.substring(linkUrl.lastIndexOf("/") + 1);
                String author = element.select("span[class=s4]").text();
                ListBook searchItem = new ListBook();
                searchItem.setCover("");
                searchItem.setBookid(getType() + "__" + id);
                searchItem.setTitle(title);
                searchItem.setSrc_type(getType());
                searchItem.setCateName("");
                searchItem.setAuthor(author);
                listData.add(searchItem);
            }

            // Results come from a single page. A null next marker means there is no further page
            // to request.
            searchRet.setNext(null);
            searchRet.setData(listData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }

        //搜索的时候没有封面
        ListBook listBook = null;
        // Only the first result is given a cover. The rest keep the empty cover set in the loop.
        if (searchRet.hasData()) listBook = searchRet.getData().get(0);
        if (listBook != null && TextUtils.isEmpty(listBook.getCover())) {
            String cover = "";
            // Looks up a stored book by the id built from title and author, so a book seen earlier
            // supplies its cover without a network call.
            BookData bookData = XApp.getInstance()
                    .getDBHelper()
                    .bookDataDao()
                    .getBookByDBId(BookIds.makeDbId(listBook.getTitle(), listBook.getAuthor()));
            if (bookData != null)
                cover = bookData.getCover();
            if (!TextUtils.isEmpty(cover))
                listBook.setCover(cover);
            else {
                // With no stored cover, the info page is fetched via getBook, which also caches
                // its directory and recommendations. The record is saved so a later search finds
                // it locally. Any failure here leaves the cover empty and the results are still
                // returned.
                try {
                    // 搜索的时候通过进一步解析来获取，有的书源没有封面；目前会缓存起来的
                    bookData = getBook(listBook.getBookid());
                    if (bookData != null) {
                        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookData);
                        listBook.setCover(bookData.getCover());
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
        return searchRet;
    }

    @Override
    public BookData getBook(String baseId) throws NetErrorTimeoutException,
            BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            // A missing info page surfaces from doWorkInfo as DirectoryNotFoundException and is
            // reported to callers as the book being offline.
            return doWorkInfo(baseId, null);
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(baseId);
        }
    }

    Pattern bookUrlPattern = Pattern.compile("book/\\d+");
    private BookData doWorkInfo(String baseId, @Nullable ReadDirInfo readDirInfo)
            throws BookParamErrorException, FormatUnsupportedException,
            NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        // Leading and trailing slashes are trimmed, so /123/ becomes 123 and the page URL becomes
        // the first base URL plus /book/123/.
        String curBaseID = getSourceBookId(baseId);
        if (curBaseID.startsWith("/"))
            curBaseID = curBaseID.replaceFirst("/", "");
        if (curBaseID.endsWith("/"))
            curBaseID = curBaseID.substring(0, curBaseID.length() - 1);
        String bookUrl = getFirstBaseUrl() + "/book/" + curBaseID + "/";
        String html;
        try {
            html = NetWorkUtil.getNetString(bookUrl);
        } catch (NetErrorResourceNotFoundException okHttpException) {
            throw new DirectoryNotFoundException(baseId);
        }

        Document document = null;
        try {
            document = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (document == null)
            throw new DirectoryNotFoundException(baseId);

        // Each metadata field below is read from the info block in its own try. A missing or
        // malformed field keeps its default instead of aborting the whole parse.
        Elements bookIntroEleList = document.select("div[class=info]");
        String cover = "";
        try {
            cover = bookIntroEleList.select("div[class=cover]").select("img").attr("src");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A relative cover is made absolute against the first base URL, with or without a leading
        // slash. An empty src stays empty.
        if (!TextUtils.isEmpty(cover) && !(cover.toLowerCase().startsWith("http"))) {
            cover = getFirstBaseUrl() + ((cover.startsWith("/")) ? cover : ("/" + cover));
        }
        String title = null;
        String author = null;
        try {
            title = bookIntroEleList.select("h2").text();
            // The author span is found by its label text, and the label is then stripped off.
            author = bookIntroEleList.select("span:matches(作者：\\S+)")
                    .text();
            try {
                author = author.replace("作者：", "");
            } catch (Exception ignore) {}
        } catch (Exception ignore) {}

        String cateName = "";
        try {
            cateName = bookIntroEleList.select("span:matches(分类：\\S+)")
                    .text();
            cateName = cateName.replace("分类：", "");
        } catch (Exception ignore) {}

        boolean isFinish = false;
        try {
            String bookFinishSign = bookIntroEleList.select("span:matches(状态：\\S+)")
                    .text();
            // Any status text without the serializing label counts as finished. This includes an
            // empty text when the span is missing.
            isFinish = !(bookFinishSign.contains("连载"));
        } catch (Exception ignore) {}

        // Stays 0 unless the word count span holds digits that fit in an int.
        float words = 0;
        try {
            String wordsText = bookIntroEleList.select("span:matches(字数：\\d+)")
                    .text();
            words = Integer.parseInt(wordsText.replace("字数：", ""));
        } catch (Exception ignore) {}

        // Held in seconds since the epoch. It stays -1 when the span is missing or its text does
        // not match the format.
        long updateTime = -1;
        try {
            Date date = new Date();
            Elements updateTimeElements = bookIntroEleList.select("span:matches(更新时间：\\S+)");
            String topUpdateEle = updateTimeElements.text().trim();
            topUpdateEle = topUpdateEle.replace("更新时间：", "");
            synchronized (webDateFormat) { date = webDateFormat.parse(topUpdateEle); }
            updateTime = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This default is replaced by the intro text whenever the select succeeds, even when that
        // text is empty.
        String brief = "作者太懒了，连简介都懒得写咯!";
        try {
            String introEle = bookIntroEleList.select("div[class=intro]")
                    .text().trim();
            brief = introEle.replace("简介：", "");
        } catch (Exception ignore) {}

        BookData book = new BookData();
        book.setSrc_type(getType());
        book.setSrcId(baseId);
        book.setAuthor(author);
        book.setBrief(formatBrief(brief));
        book.setCateName(cateName);
        book.setCover(cover);
        book.setTitle(title);
        book.setWords((int) words);
        book.setDirId(null);
        book.setLastUpdateTime(updateTime);
        // Sync time is also stored in seconds, the same unit as updateTime.
        book.setLastSyncTime(System.currentTimeMillis() / 1000);
        book.setFinished(isFinish);

        System.gc();

        List<Chapter> listChapter = new ArrayList<>();
        try {
            Elements lastChapterEleList = document.select("div[class=listmain]")
                    .select("dd");
            for (Element element : lastChapterEleList) {
                try {
                    Elements tempEle = element.select("a");
                    String cHref = tempEle.attr("href");
                    String cName = tempEle.text().trim();
                    // Entries lacking either an href or a name are skipped.
                    if (!TextUtils.isEmpty(cHref) && !TextUtils.isEmpty(cName)) {
                        Chapter chapter = new Chapter();
                        chapter.name = cName;
                        // 章节URL需要去除baseUrl
                        for (String bUrl : parser.getBaseUrl()) {
                            cHref = cHref.replace(bUrl, "");
                        }

                        chapter.setUrl(cHref);
                        // The id is the file name without its extension, so /book/1/456.html gives
                        // 456. An href without a dot after its last slash makes substring throw,
                        // and only that entry is skipped by the catch below.
                        chapter.id = cHref.substring(cHref.lastIndexOf("/") + 1, cHref.lastIndexOf("."));
                        listChapter.add(chapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 有些笔趣阁的目录有重复章节，此处进行重复率校验(较多从后往前 取前边直接删除)
            int repeatCount = 0;
            // Compares chapters pairwise from both ends inward and counts how many leading
            // positions equal their mirror, as Chapter.equals judges. For A,B,C,B,A, positions 0
            // and 1 match, so repeatCount is 2 and the list becomes C,B,A. The first mismatch
            // stops the count.
            for (int x = 0; x < listChapter.size() / 2; x++) {
                Chapter left = listChapter.get(x);
                Chapter right = listChapter.get(listChapter.size() - 1 - x);
                if (left.equals(right)) {
                    repeatCount = x + 1;
                    continue;
                }
                break;
            }
            for (int x = 0; x < repeatCount; x++) {
                listChapter.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getBook passes no directory, so a fresh one is built from the book here.
        // getSplitDirectoryFromNetSync passes its own so that it receives the chapters.
        if (readDirInfo == null)
            readDirInfo = ReadDirInfo.create(book, parser.getDefaultDirPath());
        readDirInfo.addData(listChapter);
        readDirInfo.setNextSplitDir(null);
        // The directory is cached under the book's database id, which is also the rId given to
        // recommendations below.
        cacheDir(book.getDbIdSafty(), readDirInfo);

        //猜你喜欢 做推荐书
        Elements recommendEle = document.select("div[class=link]").select("span").select("a");
        for (Element element : recommendEle) {
            String tempUrl = element.attr("href");
            for (String cHost : parser.getBaseUrl()) {
                tempUrl = tempUrl.replace(cHost, "");
            }
            // After base URLs are stripped, an href containing book/4567/ yields 4567. Links
            // without book followed by digits are skipped.
            Matcher matcher = bookUrlPattern.matcher(tempUrl);
            if (matcher.find()) {
                String id = tempUrl.substring(matcher.start(), matcher.end()).replace("book/", "");
                if (!TextUtils.isEmpty(id)) {
                    // Each recommendation carries only a name and a source-prefixed id. Author,
                    // brief, category and cover are left empty.
                    RecommendBook recommendBook = new RecommendBook();
                    String recommendId = getType() + "__" + id;
                    recommendBook.setAuthor("");
                    recommendBook.setBrief("");
                    recommendBook.setCateName("");
                    recommendBook.setCover("");
                    recommendBook.setSrcId(recommendId);
                    recommendBook.setrId(book.getDbIdSafty());
                    recommendBook.setName(element.text());
                    recommendBook.setStyle(1);
                    XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommendBook);
                }
            }
        }
        return book;
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData,
                                                    Chapter chapter)
            throws ChapterContentErrorException, NetErrorTimeoutException,
            BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        // Trimmed the same way as in doWorkInfo. The trimmed id is what parseChapterContent
        // receives.
        String curBaseID = getSourceBookId(bookData.getSrcId());
        if (curBaseID.startsWith("/"))
            curBaseID = curBaseID.replaceFirst("/", "");
        if (curBaseID.endsWith("/"))
            curBaseID = curBaseID.substring(0, curBaseID.length() - 1);
        String baseUrl = getFirstBaseUrl();
        String contentUrl = chapter.getUrl();
        // A chapter with no URL fails before any network call.
        if (contentUrl.isEmpty())
            throw new ChapterContentErrorException(chapter);

        // Joined with exactly one slash, so /book/1/456.html and book/1/456.html both give the
        // base URL plus /book/1/456.html.
        contentUrl = baseUrl + "/" + (contentUrl.startsWith("/") ? contentUrl.substring(1) : contentUrl);
        // The downloaded HTML goes to the inherited parseChapterContent with the trimmed id and
        // the book title, and the parsed content is stored through saveCache.
        String html;
        try {
            html = NetWorkUtil.getNetString(contentUrl);
        } catch (NetErrorResourceNotFoundException okHttpException) {
            // A missing chapter page is reported as a chapter content error, not as the book being
            // offline.
            throw new ChapterContentErrorException(chapter);
        }
        //保存章节
        saveCache(bookData, chapter, parseChapterContent(curBaseID, chapter, html, bookData.getTitle()));
    }

    @Override
    protected boolean preParseChapterContent(String htmlRet, Document document)
            throws BookOffLineException {
        // No pre-check is made, so every fetched page goes on to content parsing.
        return true;
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book,
                                                    @NonNull String dirId)
            throws NetErrorTimeoutException, DirectoryNotFoundException,
            BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        // Re-parses the whole info page, so this call also refreshes the cached directory and the
        // recommendations. The next split marker is set to null, so the directory arrives in one
        // piece.
        ReadDirInfo readDirInfo = ReadDirInfo.create(book, parser.getDefaultDirPath());
        doWorkInfo(book.getSrcId(), readDirInfo);
        return readDirInfo;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData book) {
        // Every book's metadata is accepted as valid.
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        // Always reports support for the exchange source cache.
        return true;
    }
}
