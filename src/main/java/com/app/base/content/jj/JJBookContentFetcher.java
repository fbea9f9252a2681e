/*
 * Scrapes one book website with Jsoup to search for books, load book details, build a chapter list
 * and download chapter text. doSearch posts the search form and turns each result block into a
 * ListBook. getBook reads a book's detail page into a BookData and stores its recommended books.
 * getSplitDirectoryFromNetSync uses the last page number of the reading pages to make one chapter
 * per page, and getChapterContentFromNetAndSaveSync downloads one such page and caches its text.
 * Request URLs join the first base URL to a path, while links read from pages have every base URL
 * from parser.getBaseUrl() stripped so ids and dirId stay relative. The chapter list needs
 * BookData.dirId, which getBook fills in when it is empty.
 */
package com.app.base.content.jj;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JJBookContentFetcher extends BaseBookContentFetcher {
    /**
     * Shared by every instance, and SimpleDateFormat is not thread-safe, so each parse below holds
     * its lock. It expects year-month-day text.
     */
    private final static SimpleDateFormat webDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public JJBookContentFetcher() {
        super(BookSource.BOOK_SRC_JJ);
    }

    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        // Only a book with a directory id counts as valid. Without one,
        // getSplitDirectoryFromNetSync has to call getBook first.
        return bookData != null && !TextUtils.isEmpty(bookData.dirId);
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return false;
    }

    /**
     * Searches by title or author and parses one page of results. An empty urlPath means a first
     * search on parser.getSearchUrl(). A non-empty urlPath is a next-page path as stored by
     * result.setNext. A base URL error or a 404 returns an empty ListBookMsg instead of throwing,
     * and only a first search tries to fill in the top hit's cover.
     */
    @Override
    public ListBookMsg doSearch(String key, String urlPath) throws NetErrorTimeoutException {
        ListBookMsg result = new ListBookMsg();

        String baseUrl = null;
        try {
            baseUrl = getFirstBaseUrl();
        } catch (FormatUnsupportedException e1) {
            return result;
        }

        String requestPath = null;

        if(TextUtils.isEmpty(urlPath)){
            requestPath =  parser.getSearchUrl();
        }else{
            requestPath =  urlPath;
        }

        // Joins with exactly one slash: with base X, both 's' and '/s' become 'X/s'.
        if(requestPath.startsWith("/")){
            requestPath = baseUrl + requestPath;
        }else{
            requestPath = baseUrl + "/" + requestPath;
        }

        String response = null;
        try {

            // Fields are URL-encoded here and posted as x-www-form-urlencoded. If encoding throws,
            // the fields not yet put are left out and the post still goes ahead.
            Map<String, Object> postParams = new HashMap<>();
            try {
                postParams.put("keyboard", URLEncoder.encode(key, "utf-8"));
                postParams.put("show", URLEncoder.encode("title,writer", "utf-8"));
                postParams.put("Submit22", URLEncoder.encode("搜索", "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            postParams.put("classid", "0");

            response =
                    NetWorkUtil.postNetString(requestPath,
                            "application/x-www-form-urlencoded",
                            postParams);

        } catch (NetErrorResourceNotFoundException e) {
            return result;
        }
        try {
            Document doc = Jsoup.parse(response);
            // Each hit starts with a searchTopic block. The next sibling holds the brief and the
            // one after it holds the category links and date, so a block that lacks either sibling
            // is skipped.
            ArrayList<Element> headLines = doc.select("div[class=searchTopic]");

            List<ListBook> listBooks = new ArrayList<>();

            for (Element headElement : headLines) {

                Element infoElement = headElement.nextElementSibling();
                if (infoElement == null) {
                    continue;
                }
                Element cateElement = infoElement.nextElementSibling();
                if (cateElement == null) {
                    continue;
                }
                String name = headElement.select("a").text();
                String headStr = headElement.text();
                String author = "";
                // The author is everything after the last 作者： label. The label is three characters
                // long, hence the +3.
                if (headStr.contains("作者：")) {
                    author = headStr.substring(headStr.lastIndexOf("作者：") + 3);
                }
                // book id is the file name of the link, without site prefix and extension
                String bookId = headElement.select("a").attr("href");

                for (String b : parser.getBaseUrl()) {
                    bookId = bookId.replace(b, "");
                }
                // Trace: href 'X/txt/abc.htm' becomes '/txt/abc.htm' and then 'abc'. A link with
                // no '.' throws here, and the outer catch then leaves result without data, total
                // or next.
                bookId = bookId.substring(bookId.lastIndexOf("/") + 1, bookId.lastIndexOf("."));
                ArrayList<Element> cateItems = cateElement.select("a");
                // Uses 言情 when the category row has fewer than two links, and otherwise the text
                // of the second link.
                String cate = "言情";
                if (cateItems.size() > 1) {
                    cate = cateItems.get(1).text();
                }
                // The current time stays when the oldDate span is missing or unparsable. It is
                // stored in seconds below.
                long lastTime = System.currentTimeMillis();
                try {
                    String dataStr = cateElement.select("span[class=oldDate]").text();
                    synchronized (webDateFormat) { lastTime = webDateFormat.parse(dataStr).getTime(); }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String brief = infoElement.text();
                String coverUrl = "";
                ListBook listBook = new ListBook();
                listBook.setCover(coverUrl);
                // Prefixes the source type and a double underscore, so type T and 'abc' give
                // 'T__abc'. This is the form that getBook receives.
                listBook.setBookid(getType() + "__" + bookId);
                listBook.setTitle(name);
                listBook.setAuthor(author);
                listBook.setSrc_type(getType());
                listBook.setCateName(cate);
                listBook.setLastUpdateTime(lastTime / 1000);
                listBook.setBrief(brief);
                listBooks.add(listBook);
            }
            // Stays -1 when the 相关记录约有 heading is absent or has fewer than three spans. Otherwise
            // the third span is read as the total.
            int total = -1;
            try {
                Elements lastElement = doc.select("h1:matches(相关记录约有)");
                Elements els = lastElement.select("span");
                total = Integer.parseInt(els.get(2).text());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String next = "";
            try {
                // attr on an empty selection gives an empty string, so next is empty when there is
                // no 下一页 link.
                next = doc.select("a:matches(下一页)").attr("href");
                for (String b : parser.getBaseUrl()) {
                    next = next.replace(b, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            result.setTotal(total);
            result.setNext(next);
            result.setData(listBooks);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every cover was set empty above, so on a first search with any hit this always runs for
        // the top hit. The cover is first taken from the local book table by title and author.
        // Failing that, getBook loads the detail page, saves it and copies its cover.
        if (TextUtils.isEmpty(urlPath)) {
            ListBook listBook = null;
            if (result.hasData()) {
                listBook = result.getData().get(0);
            }
            if (listBook != null && TextUtils.isEmpty(listBook.getCover())) {
                String cover = "";
                BookData bd = XApp.getInstance().getDBHelper().bookDataDao()
                        .getBookByDBId(BookIds.makeDbId(
                                listBook.getTitle(), listBook.getAuthor()));
                if (bd != null) {
                    cover = bd.getCover();
                }
                if (!TextUtils.isEmpty(cover)) {
                    listBook.setCover(cover);
                } else {
                    try {
                        // Every exception here, network errors included, is logged, so a cover
                        // lookup never fails the search.
                        BookData bookData = getBook(listBook.getBookid());
                        if (bookData != null) {
                            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookData);
                            listBook.setCover(bookData.getCover());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Loads a book's detail page into a BookData. The source id loses every 'txt' and '/', is put
     * under base/txt/, and gets '.htm' unless it already ends in .htm or .html. For example,
     * 'txt/abc' becomes 'abc' and then 'B/txt/abc.htm'. A 404 becomes BookOffLineException.
     */
    @Override
    public BookData getBook(String bookId) throws NetErrorTimeoutException, BookOffLineException, FormatUnsupportedException {
        String id = getSourceBookId(bookId).replace("txt", "");
        id = id.replace("/", "");
        String finalBaseUrl = getFirstBaseUrl() + "/txt";
        String requestPath = "";
        if(id.startsWith("/")){
            requestPath = finalBaseUrl + id;
        }else{
            requestPath = finalBaseUrl + "/" + id;
        }
        if(!requestPath.endsWith(".htm") && !requestPath.endsWith(".html")){
            requestPath += ".htm";
        }
        String resposne = null;
        try {
            resposne = NetWorkUtil.getNetString(requestPath);
        } catch (NetErrorResourceNotFoundException e) {
            throw new BookOffLineException(bookId);
        }
        // The BookOffLineException from preParseChapterContent is passed on. Any other failure
        // while parsing, such as a missing tag row, leaves this method as NetErrorTimeoutException.
        try {
            Document doc = Jsoup.parse(resposne);
            boolean isValidBookContent = preParseChapterContent(id, doc);
            if(!isValidBookContent) return null;
            Elements author = doc.select("div[class=downInfoRowL]").select("li[class=zuozhe]").select("a"); //作者
            String authorStr = author.text().trim();
            Elements cover = doc.select("div[class=downInfoRowL]").select("span[class=img]").select("img"); //封面
            String coverStr = cover.attr("src");
            String caption = cover.attr("alt").trim().replace("《","").replace("》","");    //书名
            Elements tags = doc.select("div[class=downInfoRowL]").select("li");
            // tags are the downInfoRowL list items by position: 1 is category, 2 is size, 5 is
            // state and 7 is the last update. Only the category read is unguarded, so a page with
            // fewer than two items ends the call as NetErrorTimeoutException.
            String tag = tags.get(1).text().trim().replace("书籍分类：", "");    //类型
            boolean isFinished = false; //已完结
            try{
                String finState = tags.get(5).text().trim();
                isFinished = finState.contains("完结");
            }catch (Exception e){
                e.printStackTrace();
            }
            // A random estimate from 300000 to 599999 stays when the size item is missing or has
            // no parsable number.
            float size = new Random().nextInt(300000) + 300000;   //字数
            try{
                String sizeStr = tags.get(2).text().trim().replace("书籍大小：", ""); //书籍大小
                // Spaces are removed, units count by 1000, and the result is divided by 1.85. For
                // example, '2 MB' gives 2*1000*1000/1.85 ≈ 1081081 and '500 KB' gives ≈ 270270.
                if(sizeStr.endsWith("MB")){
                    float k = Float.valueOf(sizeStr.replace("MB","").replaceAll(" ",""));
                    size = k * 1000 * 1000 / 1.85f;
                }else if(sizeStr.endsWith("KB")){
                    float k = Float.valueOf(sizeStr.replace("KB","").replaceAll(" ",""));
                    size = k * 1000 / 1.85f;

                }else{
                    try{
                        size = Float.valueOf(sizeStr.replace(" ","")) / 1.85f;
                    }catch (Exception ignored){
                        // a size without unit that is no number keeps the estimate
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Stays -1 when the update item is missing or unparsable. Otherwise it is seconds
            // since the epoch.
            long lastupdate = -1; //最后更新时间
            try{
                Date date = new Date();
                String dataStr = tags.get(7).text().trim().replace("最后更新：","");
                synchronized (webDateFormat) { date = webDateFormat.parse(dataStr); }
                lastupdate = date.getTime()/1000;
            }catch (Exception e){
                e.printStackTrace();
            }

            // The order matters. Scripts and styles are removed before the catch-all tag rule, or
            // their inner text would be left behind. <p> and <br> become line breaks before tags
            // are stripped, and runs of \r, tabs and newlines are collapsed afterwards.
            Elements introBlock = doc.select("div[id=mainSoftIntro]");  //简介
            String brief = introBlock.html();
            //进行正则过滤
            brief = brief.replaceAll("<script[^>]*?>[\\s\\S]*?<[\\s\\S]*?/script>", "");  //去掉js
            brief = brief.replaceAll("<p[^>]*?>", "\n\r");
            brief = brief.replaceAll("<br[^>]*?>", "\n");
            brief = brief.replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "");
            brief = brief.replaceAll("<[^>]+>", "");
            brief = brief.replaceAll("\r+","\r");
            brief = brief.replaceAll("\t+","\n");
            brief = brief.replace("&nbsp;", " ");
            brief = brief.replaceAll("\n+", "\n");
            brief = BaseBookContentFetcher.formatBrief(brief);

            // Keeps the folder of the yuedu link: href 'X/read/abc/1.html' becomes '/read/abc'.
            // With no link, or a link with no '/', substring throws and the call fails as
            // NetErrorTimeoutException.
            String dirId = doc.select("li[class=yuedu]").select("a").attr("href");
            for(String b: parser.getBaseUrl()){
                dirId = dirId.replace(b,"");
            }
            dirId = dirId.substring(0, dirId.lastIndexOf("/"));

            BookData bookData = new BookData();
            bookData.setSrcId(bookId);
            bookData.setCateName(tag);
            bookData.setSrc_type(getType());
            bookData.setAuthor(authorStr);
            bookData.setBrief(brief);
            bookData.setCover(coverStr);
            bookData.setTitle(caption);
            bookData.setWords((int)size);
            bookData.setDirId(dirId);
            bookData.setLastUpdateTime(lastupdate);
            bookData.setFinished(isFinished);
            // Stored in seconds, like lastUpdateTime.
            bookData.lastSyncTime = System.currentTimeMillis() / 1000;
            //猜你喜欢
            ArrayList<Element> recommedElements = doc.select("div[class=tuiPic]").select("li");
            if(recommedElements != null){
                for(Element recommedElement : recommedElements){
                    try{
                        String bId = recommedElement.select("a").attr("href");
                        for(String base : parser.getBaseUrl()){
                            bId = bId.replace(base,"");
                        }
                        // Same id form as the search results: type, '__', and the link's file name
                        // without extension.
                        bId = getType() + "__" + bId.substring(bId.lastIndexOf("/") + 1, bId.lastIndexOf("."));
                        try{
                            Elements images = recommedElement.select("img");
                            String bCover = images.attr("src");
                            String bName = recommedElement.select("a").attr("title");
                            RecommendBook book = new RecommendBook();
                            book.setAuthor("");
                            book.setBrief("");
                            book.setCateName("");
                            book.setCover(bCover);
                            book.setSrcId(bId);
                            book.setrId(bookData.getDbIdSafty());
                            book.setName(bName);
                            try{
                                book.setStyle(0);
                                XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(book);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                System.gc();
            }

            return bookData;
        } catch (BookOffLineException e) {
            throw e;
        } catch (Exception e) {
            throw new NetErrorTimeoutException();
        }
    }

    /**
     * Downloads one chapter page, extracts its text with parseChapterContent and caches it with
     * saveCache. A 404, a parse exception and empty text all end as ChapterContentErrorException,
     * so nothing is cached for a failed chapter.
     */
    @Override
    public void getChapterContentFromNetAndSaveSync(BookData bookData, Chapter chapter) throws BookParamErrorException, ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        String baseUrl = getFirstBaseUrl();
        // Chapter urls are relative, like those built in getSplitDirectoryFromNetSync, and get the
        // first base URL here.
        String requestPath = chapter.getUrl();
        if(requestPath.startsWith("/")){
            requestPath = baseUrl + requestPath;
        }else{
            requestPath = baseUrl + "/" + requestPath;
        }
        String response = null;
        try {
            response = NetWorkUtil.getNetString(requestPath);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        String bookId = getSourceBookId(bookData.getSrcId());
        String content = "";
        // The same bare id that getBook builds: every 'txt' and '/' is removed.
        bookId = bookId.replace("txt", "");
        bookId = bookId.replace("/","");
        try{
            content = parseChapterContent(
                    bookId,
                    chapter,
                    response,
                    bookData.getTitle());
        }catch (Exception e){
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(content)){
            throw new ChapterContentErrorException(chapter);
        }else{
            saveCache(bookData, chapter, content);
        }
        System.gc();
    }

    /**
     * Builds the full chapter list from the first reading page rather than from a table of
     * contents. The page number in the 尾页 link gives the count, and chapter N is named 第N章 with
     * url dirId/N.html. Page 1 is already downloaded, so its text is cached at once, and no
     * further split is returned.
     */
    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData bookData, @NonNull String url) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, FormatUnsupportedException {

        // Reloads the book with getBook when dirId is empty. If it is still empty, the book is
        // treated as offline.
        if(TextUtils.isEmpty(bookData.getDirId())){
            bookData = getBook(bookData.getSrcId());
        }
        String dirId = bookData.getDirId();
        if(TextUtils.isEmpty(dirId)){
            throw new BookOffLineException(bookData.getSrcId());
        }
        for(String b: parser.getBaseUrl()){
            dirId = dirId.replace(b,"");
        }
        String dirUrl = "";
        if(dirId.startsWith("/")){
            dirUrl = getFirstBaseUrl() + dirId;
        }else{
            dirUrl = getFirstBaseUrl() + "/" + dirId;
        }
        String requestPath = "";
        // Trace: dirId '/read/abc' gives 'B/read/abc/1.html'. The check keeps an existing trailing
        // slash from being doubled.
        if(dirUrl.endsWith("/")){
            requestPath = dirUrl + "1.html";
        }else{
            requestPath = dirUrl + "/" + "1.html";
        }

        String bookId = getSourceBookId(bookData.getSrcId());
        bookId = bookId.replace("txt", "");
        bookId = bookId.replace("/","");
        String response = null;
        try {
            response = NetWorkUtil.getNetString(requestPath);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(bookData.getSrcId());
        }
        int splitCount = 1;
        try{
            Document doc = Jsoup.parse(response);
            String pageStr = doc.select("div[class=view_page]").select("a:matches(尾页)").attr("href");
            if(pageStr.endsWith(".html")){
                try{
                    // Reads the digits between the last '/' and '.html', so '/read/abc/37.html'
                    // gives 37 chapters. A missing link or a bad number leaves 1.
                    splitCount = Integer.parseInt(pageStr.substring(pageStr.lastIndexOf("/") + 1, pageStr.length() - 5));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        List<Chapter> dirs = new ArrayList<>();
        for(int i = 0 ; i < splitCount ; i++){
            Chapter chapter = new Chapter();
            chapter.setId(i+1+"");
            chapter.setName("第"+(i+1)+"章");
            // Uses the stored dirId. The chapter content call later joins it to the base URL.
            if(bookData.dirId.endsWith("/")){
                chapter.setUrl(bookData.getDirId() + (i + 1) + ".html");
            }else{
                chapter.setUrl(bookData.getDirId() + "/" + (i+1) + ".html");
            }
            dirs.add(chapter);
        }

        try{
            // A failure here only skips caching page 1. The list is still returned.
            Chapter chapter = dirs.get(0);
            String content = parseChapterContent(
                    bookId,
                    chapter,
                    response,
                    bookData.getTitle());
            if(!TextUtils.isEmpty(content)){
                saveCache(bookData, chapter, content);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        ReadDirInfo readDirInfo = ReadDirInfo.create(bookData, parser.getDefaultDirPath());
        readDirInfo.addData(dirs);
        readDirInfo.setNextSplitDir(null);
        return readDirInfo;
    }

    /**
     * Treats a page as gone when its container text holds either not-found message, and throws
     * BookOffLineException. Every other page returns true, including one with no container.
     */
    @Override
    public boolean preParseChapterContent(String bookId, org.jsoup.nodes.Document doc) throws BookOffLineException {
        //检测是否有效
        String pageTest = doc.select("div[class=container]").text();
        if(!TextUtils.isEmpty(pageTest) &&
                (pageTest.contains("此信息不存在")
                        || pageTest.contains("如您的浏览器未自动跳转，请点击返回"))){
            throw new BookOffLineException(sourceType, bookId);
        }
        return true;
    }
}
