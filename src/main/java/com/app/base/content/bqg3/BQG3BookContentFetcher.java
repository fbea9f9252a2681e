/*
 * Scrapes one web novel source with Jsoup to get book details, chapter lists, search results and
 * chapter text. getBook and getSplitDirectoryFromNetSync both go through doWorkInfo, which fetches
 * the book's detail page from the first base URL and passes it to parseBookData. parseBookData
 * extracts the metadata, fills and caches a ReadDirInfo with the chapter list, and writes
 * recommended books and the book record to the app database. doSearch reuses parseBookData when
 * the site answers a search with a detail page. Chapter download appends the chapter's stored
 * relative path to the book path and hands the HTML to the inherited parseChapterContent and
 * saveCache.
 */
package com.app.base.content.bqg3;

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
import com.milevia.db.BookData;
import com.milevia.db.RecommendBook;
import com.milevia.ui.XApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BQG3BookContentFetcher extends BaseBookContentFetcher {
    /**
     * Matches a path segment of two digit groups joined by an underscore, such as "/12_3456/" in
     * "/12_3456/789.html". Callers strip the slashes, giving the source book id "12_3456".
     */
    Pattern bookIdPattern = Pattern.compile("/\\d+_\\d+/");
    /**
     * SimpleDateFormat is not thread-safe, so parseBookData locks on this shared instance while
     * parsing.
     */
    private static final SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    enum PageType{
        PageType_BookDetail, PageType_SearchList, PageType_TopList, PageType_Home, PageType_CommonList, PageType_Unknown
    }

    /**
     * Returns a detail page only when both the novel meta tag and the read_url meta tag are
     * present. Returns a search list when the title lacks 搜索 and a hotcontent div exists;
     * otherwise returns Unknown. The remaining enum values are never returned here.
     */
    private PageType checkPageType(Document doc){
        if(!doc.select("meta[content=novel]").isEmpty() && !doc.select("meta[property=og:novel:read_url]").isEmpty()){
            return PageType.PageType_BookDetail;
        }
        if(!doc.select("title").text().contains("搜索") && !doc.select("div[id=hotcontent]").isEmpty()){
            return PageType.PageType_SearchList;
        }
        return PageType.PageType_Unknown;
    }

    public BQG3BookContentFetcher() {
        super(BookSource.BOOK_SRC_bqg3);
    }

    /**
     * Strips one leading and one trailing slash, so "/12_3456/" becomes "12_3456" and the URL
     * becomes base + "/12_3456/". A not-found response becomes DirectoryNotFoundException, which
     * getBook turns into BookOffLineException.
     */
    private BookData doWorkInfo(String bookIdOrUrl, @Nullable ReadDirInfo readDirInfo) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        String sourceId = getSourceBookId(bookIdOrUrl);
        if(sourceId.startsWith("/"))sourceId = sourceId.replaceFirst("/", "");
        if(sourceId.endsWith("/"))sourceId = sourceId.substring(0, sourceId.length() - 1);
        String infoUrl = getFirstBaseUrl() + "/" + sourceId + "/";
        String html = null;
        try {
            html = NetWorkUtil.getNetString(infoUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bookIdOrUrl);
        }
        Document doc = null;
        try {
            doc = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure is only logged, so a null document is reported as a missing directory.
        if(doc == null){
            throw new DirectoryNotFoundException(bookIdOrUrl);
        }
        return parseBookData(doc, readDirInfo);
    }

    /**
     * Besides returning the book, this method caches the directory and writes recommendations and
     * the book record to the database. Every caller therefore persists data.
     */
    private BookData parseBookData(Document doc,@Nullable ReadDirInfo readDirInfo) throws FormatUnsupportedException, BookParamErrorException {
        String bookId = null;
        String bookPath = doc.select("meta[property=og:novel:read_url]").attr("content");
        // An absolute read URL has each known base URL removed before the id pattern is applied.
        // If nothing matches, bookId stays null and BookParamErrorException is thrown.
        if(bookPath.startsWith("http")){
            for(String baseUrl : parser.getBaseUrl()){
                bookPath = bookPath.replace(baseUrl, "");
            }
        }
        Matcher matcher = bookIdPattern.matcher(bookPath);
        if (matcher.find()) {
            bookId = bookPath.substring(matcher.start(), matcher.end()).replace("/", "");
        }
        if(TextUtils.isEmpty(bookId)){
            throw new BookParamErrorException(bookId);
        }
        // For example, type plus "__" plus "12_3456". Search results and recommendations build
        // their ids the same way, so all three refer to the same record.
        String bookDbId = getType()+"__"+bookId;
        //获取封面
        String cover;
        try {
            cover = doc.select("div[id=fmimg]").select("img").attr("src");
        } catch (Exception e) {
            e.printStackTrace();
            cover = "";
        }
        // Relative covers are made absolute against the first base URL; an empty src stays empty.
        if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")) {
            // "/cover/1.jpg" becomes base + "/cover/1.jpg", and "img/1.jpg" becomes base +
            // "/img/1.jpg". Absolute URLs are left unchanged.
            cover = getFirstBaseUrl() + (cover.startsWith("/")?cover:("/"+cover));
        }
        //获取书名 作者
        String name, author=null;
        try {
            Elements info = doc.select("div[id=info]");
            name = info.select("h1").text();
            try {
                // Picks the paragraph whose text matches 作…者：, then keeps the text after the first
                // full-width colon. If there is no colon, indexOf gives -1 and the whole text is
                // kept. A failure here leaves author null without affecting name.
                author = info.select("p:matches(作[\\S\\s]*?者：)").text();
                author = author.substring(author.indexOf("：") + 1);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            name = null;
        }
        //获取分类
        String cateName;
        try {
            // Takes the second segment of the breadcrumb text split on ">", untrimmed. With fewer
            // than two segments, the index exception is caught and cateName becomes null.
            cateName = doc.select("div[class=con_top]").text().split(">")[1];
        } catch (Exception e) {
            cateName = null;
        }
        //总字数为随机值
        int words = new Random().nextInt(300000) + 800000;
        //获取简介
        String brief;
        try{
            brief = doc.select("div[id=intro]").text().trim();
        }catch (Exception e){
            brief = "作者太懒了，连简介都懒得写咯!";
        }
        //获取更新时间
        long lastUpdateTime = -1;
        try {
            new Date();
            // last() returns null when no element matches. The resulting exception is caught, so
            // lastUpdateTime stays -1. A parsed date is stored in seconds.
            String lastUpdateTimeStr = doc.select("*:matches(最后更新：\\S+)").last().text()
                    .trim().replace("最后更新：", "");
            Date date;
            synchronized (webDateFormat) { date = webDateFormat.parse(lastUpdateTimeStr); }
            lastUpdateTime = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //组装构建Book对象
        BookData bookResData = new BookData();
        bookResData.setSrc_type(getType());
        bookResData.setSrcId(bookDbId);
        bookResData.setAuthor(author);
        bookResData.setBrief(formatBrief(brief));
        bookResData.setCateName(cateName);
        bookResData.setCover(cover);
        bookResData.setTitle(name);
        bookResData.setWords(words);
        bookResData.setDirId(null);
        bookResData.setLastUpdateTime(lastUpdateTime);
        // Stored in seconds, matching lastUpdateTime.
        bookResData.setLastSyncTime(System.currentTimeMillis() / 1000);
        bookResData.setFinished(false);

        Chapter chapter;
        System.gc();

        //获取目录
        List<com.app.base.content.Chapter> toc = new ArrayList<>();
        List<Element> episodeList = new ArrayList<>();
        try {
            // Entries with an empty href or empty text are skipped. An exception in one entry is
            // logged and the loop continues. The chapter id comes from the raw href, while the
            // stored URL has base URLs stripped so that chapter download can append it to the book
            // path.
            Elements list = doc.select("div[class=box_con]").select("div[id=list]").select("dd");
            for (Element item : list) {
                try {
                    Elements a = item.select("a");
                    String from = a.attr("href");
                    String name1 = a.text().trim();
                    if(TextUtils.isEmpty(from) || TextUtils.isEmpty(name1))continue;
                    chapter = new com.app.base.content.Chapter();
                    chapter.id = PathUtil.formatStringForPath(from);
                    chapter.name = name1;
                    for(String baseUrl : parser.getBaseUrl()){
                        from = from.replace(baseUrl, "");
                    }
                    chapter.setUrl(from);
                    toc.add(chapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //创建目录数据并缓存
        ReadDirInfo dirInfo;
        // getSplitDirectoryFromNetSync passes its own ReadDirInfo, which is filled in place so the
        // caller sees the chapters. Search and getBook pass null and get a fresh one.
        if(readDirInfo == null) {
            dirInfo = ReadDirInfo.create(bookResData, parser.getDefaultDirPath());
        }else{
            dirInfo = readDirInfo;
        }
        dirInfo.addData(toc);
        // The whole table of contents sits on one page, so no further split directory is linked.
        dirInfo.setNextSplitDir(null);
        cacheDir(bookResData.getDbIdSafty(), dirInfo);

        //解析推荐书籍信息
        Elements list = doc.select("div[id=listtj]").select("a");
        for(Element item : list){
            String link = item.attr("href");
            if(link.startsWith("http")){
                for(String baseUrl : parser.getBaseUrl()){
                    link = link.replace(baseUrl, "");
                }
            }
            Matcher linkMatcher = bookIdPattern.matcher(link);
            if (linkMatcher.find()) {
                String curBookId = link.substring(linkMatcher.start(), linkMatcher.end()).replace("/", "");
                if(TextUtils.isEmpty(curBookId))continue;
                RecommendBook rb = new RecommendBook();
                String srcId = getType() + "__" + curBookId;
                rb.setAuthor("");
                rb.setBrief("");
                rb.setCateName("");
                rb.setCover("");
                rb.setSrcId(srcId);
                rb.setrId(bookResData.getDbIdSafty());
                rb.setName(item.text());
                rb.setStyle(1);
                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(rb);
            }
        }
        // The book record is saved after its directory is cached and its recommendations are
        // written.
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookResData);
        return bookResData;
    }

    /**
     * next is the link returned with the previous page; an empty value starts at page 1. On later
     * calls the page number is the text after the last "=", so "...&page=3" gives 3 and the next
     * link asks for page 4.
     */
    @Override
    public ListBookMsg doSearch(String keyword, String next) throws NetErrorTimeoutException {
        String link = next;
        String baseUrl;
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            //没有base_url 则无法支持此格式的下载
            return new ListBookMsg();
        }
        int page = 1;
        try {
            if(TextUtils.isEmpty(link)){
                link = parser.getSearchUrl() + "&key=" + URLEncoder.encode(keyword, "utf-8") + "&page=" + page;
            }else{
                page = Integer.parseInt(link.substring(link.lastIndexOf("=") + 1));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String result;
        // The search URL is relative, so it is joined to the base URL with exactly one slash
        // between them.
        if(link.startsWith("/")){
            link = baseUrl + link;
        }else{
            link = baseUrl + "/" + link;
        }
        try {
            result = NetWorkUtil.getNetString(link);
        } catch (NetErrorResourceNotFoundException e) {
            return new ListBookMsg();
        }
        ListBookMsg listBookMsg = new ListBookMsg();
        try {
            Document doc = Jsoup.parse(result);
            PageType pageType = checkPageType(doc);
            // The site can answer a search directly with a book page. That book is parsed, stored
            // and returned as the only result, with no next link.
            if(pageType == PageType.PageType_BookDetail){
                BookData book = parseBookData(doc, null);
                if(book == null){
                    throw new NetErrorTimeoutException();
                }
                ListBookMsg singleBook = new ListBookMsg();
                singleBook.getData().add(book.toListBook());
                singleBook.setTotal(1);
                singleBook.setNext(null);
                return singleBook;
            }else{
                Elements dataList = doc.select("div[class=ll]").select("div[class=item]");
                List<ListBook> listBooks = new ArrayList<>();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
                for (Element data : dataList) {
                    Elements a = data.select("div[class=image]").select("a");
                    String cover = a.select("img").attr("src");
                    if(!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")){
                        cover = cover.startsWith("/")?(baseUrl + cover):(baseUrl +"/"+cover);
                    }
                    // Cover URLs containing "nopic." are site placeholders and are cleared so no
                    // image is shown.
                    if(cover.contains("nopic.")){
                        cover = "";
                    }
                    String name = a.select("img").attr("alt");
                    String curBookPath = a.attr("href");
                    if(curBookPath.startsWith("http")){
                        for(String baseUrl1 : parser.getBaseUrl()){
                            curBookPath = curBookPath.replace(baseUrl1, "");
                        }
                    }
                    Matcher matcher = bookIdPattern.matcher(curBookPath);
                    if (matcher.find()) {
                        String curBookId = curBookPath.substring(matcher.start(), matcher.end()).replace("/", "");
                        String author = data.select("dl").select("dt").select("span").text();
                        String intro = data.select("dl").select("dd").text();
                        ListBook listBook = new ListBook();
                        listBook.setAuthor(author);
                        listBook.setCover(cover);
                        listBook.setBookid(getType() + "__" + curBookId);
                        listBook.setTitle(name);
                        listBook.setSrc_type(getType());
                        listBook.setCateName("");
                        // The listing carries no update time, so the current time in seconds is
                        // used.
                        listBook.setLastUpdateTime(System.currentTimeMillis()/1000);
                        listBook.setBrief(intro);
                        listBooks.add(listBook);
                    }
                }
                // A page with no parsed books sets next to null, which ends paging. Otherwise the
                // next link uses the same relative form as the first request.
                link = listBooks.isEmpty() ? null : (parser.getSearchUrl() + "&key=" + URLEncoder.encode(keyword, "utf-8") + "&page=" + (page + 1));
                listBookMsg.setNext(link);
                listBookMsg.setData(listBooks);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return listBookMsg;
    }

    @Override
    public BookData getBook(String id) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        try {
            return doWorkInfo(id, null);
        }catch (DirectoryNotFoundException e){
            e.printStackTrace();
            throw new BookOffLineException(id);
        }

    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, com.app.base.content.Chapter chapterData) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        // The book id is normalised as in doWorkInfo. The URL is then base + "/12_3456/" + the
        // chapter path without its leading slash, for example "789.html".
        String bookInfoId = getSourceBookId(bookData.getSrcId());
        if(bookInfoId.startsWith("/"))bookInfoId = bookInfoId.replaceFirst("/", "");
        if(bookInfoId.endsWith("/"))bookInfoId = bookInfoId.substring(0, bookInfoId.length() - 1);
        String chapterContentUrl = getFirstBaseUrl();
        String chapterFrom = chapterData.getUrl();
        // An empty stored path and a not-found response both raise ChapterContentErrorException
        // for this chapter.
        if(chapterFrom.isEmpty()){
            throw new ChapterContentErrorException(chapterData);
        }else{
            chapterContentUrl += "/" + bookInfoId + "/";
            chapterContentUrl += chapterFrom.startsWith("/")?chapterFrom.substring(1):chapterFrom;
        }
        String html;
        try {
            html = NetWorkUtil.getNetString(chapterContentUrl);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapterData);
        }
        String content = parseChapterContent(bookInfoId, chapterData, html, bookData.getTitle());
        saveCache(bookData, chapterData, content);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookData, @NonNull String id) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        // Refetches the whole detail page. This fills the given directory and also rewrites the
        // book record and its recommendations.
        ReadDirInfo readDirInfo = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
        doWorkInfo(bookData.getSrcId(), readDirInfo);
        return readDirInfo;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        // Every stored book is accepted as valid without any check.
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return true;
    }

    /**
     * No page check happens before content parsing, so every fetched document goes on to
     * parseChapterContent.
     */
    @Override
    protected boolean preParseChapterContent(String source, Document doc) throws BookOffLineException {
        return true;
    }
}
