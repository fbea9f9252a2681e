/*
 * Fetches one web book source's pages over the network, parses their HTML with Jsoup, and turns
 * them into the app's book, directory, search-result and chapter objects. Every request URL is
 * built on getFirstBaseUrl. Links read from pages have the parser's base urls stripped, so only
 * site-relative paths and ids are kept. Stored srcIds go through getSourceBookId and lose one
 * leading and one trailing slash, then fill the /book/<id>.html and /read/<id>/ paths. getBook,
 * and the first page of doSearch, write book and recommendation rows to the database; the
 * directory goes to cacheDir, and chapter text goes through parseChapterContent and saveCache.
 */
package com.app.base.content.bqd;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BXWXBookContentFetcher extends BaseBookContentFetcher {
    private static final SimpleDateFormat webDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared across calls and threads; SimpleDateFormat keeps parse state, so every parse below
     * synchronizes on this instance. The pattern has no seconds, so page values are read to the
     * minute.
     */
    private static final SimpleDateFormat updateDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Matches a book page path; the id sits between the 6-character "/book/" and the 5-character
     * ".html", and the substring offsets below rely on those lengths.
     */
    Pattern bookUrlPattern= Pattern.compile("/book/\\d+.html");
    /**
     * Fallback for entries that link to a directory path such as /read/123/ instead of a book
     * page.
     */
    Pattern readUrlPattern= Pattern.compile("/read/\\d+/");
    public BXWXBookContentFetcher() {
        super(BookSource.BOOK_SRC_bxwx);
    }

    /**
     * Returns false only when the page title contains "404 Not Found"; any other page, including
     * one with no title, passes.
     */
    @Override
    protected boolean preParseChapterContent(String bodyString, Document document) throws BookOffLineException {
        String titleString=document.select("title").text();
        if (titleString.contains("404 Not Found")){
            return false;
        }
        return true;
    }

    /**
     * Accepts every BookData without inspecting it.
     */
    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        return true;
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String partId) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        // The directory is built as a single part, created against the parser's default directory
        // path.
        ReadDirInfo splitDir=ReadDirInfo.create(book,parser.getDefaultDirPath());
        String srcid=book.getSrcId();
        String encodeSrcid=getSourceBookId(srcid);
        // Exactly one leading and one trailing slash are removed, so a stored id like "/123/"
        // becomes "123" and the URL reads base/read/123/.
        if (encodeSrcid.startsWith("/")){
            encodeSrcid=encodeSrcid.replaceFirst("/","");
        }
        if (encodeSrcid.endsWith("/")){
            encodeSrcid=encodeSrcid.substring(0,encodeSrcid.length()-1);
        }
        String bxwxBaseUrl=getFirstBaseUrl();
        String url=bxwxBaseUrl+"/read/"+encodeSrcid+"/";
        String resultHtmlString="";
        try {
            resultHtmlString= NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            // A 404 for the directory page is reported as a missing directory keyed by the raw
            // srcId; timeouts propagate as NetErrorTimeoutException.
            throw new DirectoryNotFoundException(srcid);
        }
        Element documentWrapper=null;
        try {
            documentWrapper= Jsoup.parse(resultHtmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only reached when Jsoup.parse threw, since the parse result is otherwise used as is.
        if (documentWrapper==null){
            throw new DirectoryNotFoundException(srcid);
        }
        List<Chapter> chapters=new ArrayList<>();
        try {
            // Each dd under div#list holds one chapter link; entries without an href or link text
            // are skipped.
            Elements _dds=documentWrapper.select("div[id=list]").select("dd");
            for (Element dd:_dds){
                try {
                    Elements _as=dd.select("a");
                    String cUrl=_as.attr("href");
                    String cName=_as.text().trim();
                    if (TextUtils.isEmpty(cUrl) || TextUtils.isEmpty(cName)) continue;
                    Chapter chapter=new Chapter();
                    chapter.name=cName;
                    // Absolute links lose every configured base url, leaving a site-relative path
                    // that getChapterContentFromNetAndSaveSync later rejoins with the first base
                    // url.
                    for (String removeUrl:parser.getBaseUrl()){
                        cUrl=cUrl.replace(removeUrl,"");
                    }
                    chapter.setUrl(cUrl);
                    // The id is the file name between the last slash and the last dot, e.g.
                    // "/read/123/4567.html" gives "4567"; a link with no dot makes substring
                    // throw, and the catch drops just that chapter.
                    chapter.id=cUrl.substring(cUrl.lastIndexOf("/")+1,cUrl.lastIndexOf("."));
                    chapters.add(chapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //移除重复的章节
            int delOffset=0;
            // Pairs the i-th chapter from the front with the i-th from the back while the two
            // indices stay distinct, counting leading pairs that are equal by Chapter.equals and
            // stopping at the first unequal pair. For [B, A, x, y, A, B] the pairs B/B and A/A
            // match and x/y does not, so delOffset is 2 and the list becomes [x, y, A, B].
            for (int i=0;i<chapters.size()-1-i;i++){
                Chapter firstChapter=chapters.get(i);
                Chapter lastChapter=chapters.get(chapters.size()-1-i);
                if (firstChapter.equals(lastChapter)){
                    delOffset=i+1;
                }else{
                    break;
                }
            }
            for (int i=0;i<delOffset;i++){
                chapters.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        splitDir.addData(chapters);
        // No following part: the whole directory comes from this one page.
        splitDir.setNextSplitDir(null);
        // Cached under the book's database id before being returned.
        cacheDir(book.getDbIdSafty(),splitDir);
        return splitDir;
    }

    /**
     * An empty baseUrl means the first page of a search for key, sent as a form POST to the
     * parser's search url. Otherwise baseUrl is a next-page path such as one returned in an
     * earlier result's next field; it is fetched with GET, and key is unused. Returns an empty
     * ListBookMsg when getFirstBaseUrl fails or the page is a 404.
     */
    @Override
    public ListBookMsg doSearch(String key, String baseUrl) throws NetErrorTimeoutException {

        String fullHttpUrlPath=baseUrl;
        String bxwxUrl="";
        try {
            bxwxUrl=getFirstBaseUrl();
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }

        if (TextUtils.isEmpty(baseUrl)){
            fullHttpUrlPath=parser.getSearchUrl();
        }
        // Joins the path to the first base url with exactly one slash between them.
        if (fullHttpUrlPath.startsWith("/")){
            fullHttpUrlPath=bxwxUrl+fullHttpUrlPath;
        }else{
            fullHttpUrlPath=bxwxUrl+"/"+fullHttpUrlPath;
        }
        String resultHtmlString="";
        if (!TextUtils.isEmpty(baseUrl)) {
            try {
                resultHtmlString = NetWorkUtil.getNetString(fullHttpUrlPath);
            } catch (NetErrorResourceNotFoundException e) {
                return new ListBookMsg();
            }
        }else{
            try {
                Map<String,Object> params=new HashMap<>();
                try {
                    // Field values are URL-encoded here before being handed to postNetString; if
                    // an encode call threw, the fields after it would be absent from the map.
                    params.put("searchkey",URLEncoder.encode(key,"utf-8"));
                    params.put("searchtype","all");
                    params.put("submit",URLEncoder.encode("搜索","utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                resultHtmlString=NetWorkUtil.postNetString(fullHttpUrlPath,"application/x-www-form-urlencoded",params);
            } catch (NetErrorResourceNotFoundException e) {
                return new ListBookMsg();
            }
        }

        ListBookMsg msg=new ListBookMsg();
        try {
            Element documentWrapper=Jsoup.parse(resultHtmlString);
            // Each dl inside div#sitembox is one result; any exception inside an entry skips only
            // that entry.
            Elements bookElements=documentWrapper.select("div[id=sitembox]").select("dl");
            List<ListBook> books=new ArrayList<>();
            for(Element element:bookElements){
                try {
                Element bookBox=element.selectFirst("dt");
                String href=bookBox.select("a").attr("href");
                // Only absolute links are stripped of base urls; relative ones are matched as they
                // are.
                if (href.startsWith("http")){
                    for (String removeUrl:parser.getBaseUrl()){
                        href=href.replace(removeUrl,"");
                    }
                }
                String bookId;
                Matcher bookIdMatcher=bookUrlPattern.matcher(href);
                if (bookIdMatcher.find()){
                    // strip the "/book/" prefix and the ".html" suffix
                    bookId=href.substring(bookIdMatcher.start()+6,bookIdMatcher.end()-5);
                }else{
                    Matcher readUrlPatternMatcher=readUrlPattern.matcher(href);
                    if (readUrlPatternMatcher.find()){
                        // A directory link such as "/read/123/" yields "123" after removing the
                        // prefix and the remaining slash.
                        bookId=href.substring(readUrlPatternMatcher.start(),readUrlPatternMatcher.end()).replace("/read/","").replace("/","");
                    }else {
                        continue;
                    }
                }
                Elements imgElements=bookBox.select("img");
                String bookTitle=imgElements.attr("alt");
                String cover=imgElements.attr("src");

                Element otherBox=element.selectFirst("dd[class=book_other]");
                Elements otherSpans=otherBox.select("span");
                // The spans are read by position: 0 is author, 1 is status, 2 is category. An
                // entry with fewer than three spans throws, and only that entry is skipped.
                String bookAuthor=otherSpans.get(0).text();
                String cateName=otherSpans.get(2).text();
                // An entry counts as finished whenever its status text lacks 连载.
                boolean finished=!otherSpans.get(1).text().contains("连载");
                // The second dd.book_other holds the latest chapter link and its update time.
                Element lastUpdateChapterBox=element.select("dd[class=book_other]").get(1);
                Element a=lastUpdateChapterBox.selectFirst("a");

                // Only the first base url is removed here, unlike the loop over all base urls used
                // for other links.
                String chapterUrl=a.attr("href").replace(getFirstBaseUrl(),"");
                String chapterName=a.text();
                // Stays the current time when the time span is missing or does not match
                // yyyy-MM-dd HH:mm.
                long lastUpdateTime=System.currentTimeMillis();
                try {
                    String lastTimeStr=element.select("dd[class=book_other]").get(1).selectFirst("span").text();
                    synchronized (updateDateFormat) { lastUpdateTime=updateDateFormat.parse(lastTimeStr).getTime(); }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String brief=element.selectFirst("dd[class=book_des]").text();
                ListBook listBook=new ListBook();
                listBook.setCover(cover);
                // Result ids are the source type and site id joined by two underscores, the same
                // form getBook uses for recommendation srcIds.
                listBook.setBookid(getType()+"__"+bookId);
                listBook.setAuthor(bookAuthor);
                listBook.setFinished(finished);
                listBook.setTitle(bookTitle);
                listBook.setSrc_type(getType());
                listBook.setCateName(cateName);
                Chapter lastUpdateChapter=new Chapter();
                lastUpdateChapter.setName(chapterName);
                lastUpdateChapter.setId(chapterUrl);
                lastUpdateChapter.setUrl(chapterUrl);
                listBook.setLastestChapter(lastUpdateChapter);
                // Stored in seconds, like BookData's lastUpdateTime in getBook.
                listBook.setLastUpdateTime(lastUpdateTime/1000);
                listBook.setBrief(brief);
                books.add(listBook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String nextPageUrl="";
            int total=-1;
            try {
                // The em whose own text contains 共有 carries the result count.
                String nextUrlElement=documentWrapper.select("em:matchesOwn(共有)").text();
                //总数在双引号之间
                Pattern patternTotal= Pattern.compile("\"\\d+\"");
                Matcher matchTotal = patternTotal.matcher(nextUrlElement);
                if (matchTotal.find( )) {
                    total=Integer.parseInt(nextUrlElement.substring(matchTotal.start()+1,matchTotal.end()-1));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The href of the link whose own text contains 下一页 becomes next; an empty value means
            // there is no further page.
            String nextUrlElement=documentWrapper.select("a:matchesOwn(下一页)").attr("href");
            if (!TextUtils.isEmpty(nextUrlElement)){
                nextPageUrl=nextUrlElement;
                if (nextUrlElement.startsWith("http")){
                    for (String removeUrl:parser.getBaseUrl()){
                        nextPageUrl=nextPageUrl.replace(removeUrl,"");
                    }
                }
            }
            msg.setTotal(total);
            msg.setNext(nextPageUrl);
            msg.setData(books);
        } catch (Exception e) {
            // A parsing failure still returns msg, possibly without total, next or data set.
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(baseUrl)){
            //搜索的第一页
            ListBook firstBook=null;
            // Only the first result of the first page gets a cover fill-in: first from a stored
            // book with the same title and author, else by fetching its book page.
            if (msg.hasData()){
                firstBook= msg.getData().get(0);
            }
            if (firstBook!=null && TextUtils.isEmpty(firstBook.getCover())) {
                BookData cachedData=XApp.getInstance().getDBHelper().bookDataDao().getBookByDBId(BookIds.makeDbId(firstBook.getTitle(),firstBook.getAuthor()));
                String cacheCover=cachedData!=null?cachedData.getCover():"";
                if (!TextUtils.isEmpty(cacheCover)){
                    firstBook.setCover(cacheCover);
                }else{

                    try {
                        // getBook fetches the detail page and also writes the book and its
                        // recommendations to the database; any failure leaves the cover empty.
                        BookData bookData=getBook(firstBook.getBookid());
                        if (bookData!=null){
                            XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookData);
                            firstBook.setCover(bookData.getCover());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Downloads the book page for srcId, builds a BookData from it, stores recommendation rows and
     * then the book in the database, and returns it. A 404 becomes BookOffLineException.
     */
    @Override
    public BookData getBook(String srcId) throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        String encodeSrcid=getSourceBookId(srcId);
        if (encodeSrcid.startsWith("/")){
            encodeSrcid=encodeSrcid.replaceFirst("/","");
        }
        if (encodeSrcid.endsWith("/")){
            encodeSrcid=encodeSrcid.substring(0,encodeSrcid.length()-1);
        }
        String bxwxBaseUrl=getFirstBaseUrl();
        // For an srcId that maps to "123" the page is base/book/123.html.
        String bookUrlPath=bxwxBaseUrl+"/book/"+encodeSrcid+".html";
        String htmlString="";
        try {
            htmlString = NetWorkUtil.getNetString(bookUrlPath);
        } catch (NetErrorResourceNotFoundException e) {
            throw new BookOffLineException(srcId);
        }
        Element documentWrapper=null;
        try {
            documentWrapper=Jsoup.parse(htmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (documentWrapper==null){
            throw new BookOffLineException(srcId);
        }

        String cover="";
        String author,title;
        float words=0;
        boolean finished;
        long lastUpdateTime=-1;
        String brief;

        try {
            cover = documentWrapper.select("div[id=bookimg]").select("img").attr("src");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A relative cover path is made absolute on the first base url. An empty cover stays empty.
        if (!TextUtils.isEmpty(cover) && !cover.toLowerCase().startsWith("http")){
            String cu=getFirstBaseUrl();
            cover=cu+(cover.startsWith("/")?cover:("/"+cover));
        }
        // If the author lookup throws after the title is read, title keeps its text and only
        // author becomes null.
        title = null;
        try {
            title = documentWrapper.select("div[class=booktitle]").select("h1").text();
            author = documentWrapper.select("span[id=author]").select("a").text();
        } catch (Exception e) {
            author = null;
        }
        String cateName="";
        try {
            // The category is the text of the second link in div.tabstit; a shorter list throws
            // and leaves it empty.
            Element tabstitElement=documentWrapper.select("div[class=tabstit]").select("a").get(1);
            cateName=tabstitElement.text();
        } catch (Exception e) {
        }
        try {
            // finished is true when the status item contains 完结.
            String statString=documentWrapper.select("li:matches(状 态：\\S+)").text();
            finished=statString.contains("完结");
        } catch (Exception e) {
            finished=false;
        }
        try {
            // The page gives words in units of ten thousand: for 字 数：35 the digits 35 give 350000.
            // If the digits can't be isolated, parseInt of the whole text throws and words is 0.
            String wordsString=documentWrapper.select("li:matches(字 数：\\d+)").text();
            Pattern statusPtern= Pattern.compile("字 数：\\d+");
            Matcher statusMatcher = statusPtern.matcher(wordsString);
            if (statusMatcher.find( )) {
                wordsString =wordsString.substring(statusMatcher.start(),statusMatcher.end()).replace("字 数：","");
            }
            words= Integer.parseInt(wordsString)*10000;
        } catch (Exception e) {
            words=0;
        }

        try {
            Date now=new Date();
            // Stored in seconds; a missing or unparsable update time leaves -1.
            String lastUpdateStr=documentWrapper.select("span[class=uptime]").text().replace("最后更新：","");

            synchronized (updateDateFormat) { lastUpdateTime=updateDateFormat.parse(lastUpdateStr).getTime()/1000; }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only an exception triggers the fallback text; a missing intro element yields an
            // empty brief before formatBrief.
            brief=documentWrapper.select("div[id=bookintro]").text().trim().replace("简介：","");
        } catch (Exception e) {
            brief="作者太懒了，连简介都懒得写咯!";
        }
        BookData bookData=new BookData();
        bookData.setSrc_type(getType());
        bookData.setSrcId(srcId);
        bookData.setAuthor(author);
        bookData.setBrief(BaseBookContentFetcher.formatBrief(brief));
        bookData.setCateName(cateName);
        bookData.setCover(cover);
        bookData.setTitle(title);
        bookData.setWords((int)words);
        bookData.setDirId(null);
        bookData.setLastUpdateTime(lastUpdateTime);
        // Sync time is the current time in seconds, like the update time.
        bookData.setLastSyncTime(System.currentTimeMillis()/1000);
        bookData.setFinished(finished);

        // Each li in div#product is a recommended book; its id is extracted the same way as in
        // doSearch.
        Elements _findproduct=documentWrapper.select("div[id=product]").select("ul").select("li");
        for (Element lielement:_findproduct){

            Elements aElements=lielement.select("a");
            String aHrefUrl=aElements.attr("href");
            String imgSrc=aElements.select("img").attr("src");
            if (aHrefUrl.startsWith("http")){
                for (String removeUrl:parser.getBaseUrl()){
                    aHrefUrl=aHrefUrl.replace(removeUrl,"");
                }
            }
            String bookId;
            Matcher bookIdMatcher=bookUrlPattern.matcher(aHrefUrl);
            if (bookIdMatcher.find()){
                // For "/book/123.html" the match spans 0 to 14, and substring(6, 9) yields "123".
                bookId=aHrefUrl.substring(bookIdMatcher.start()+6,bookIdMatcher.end()-5);
            }else{
                Matcher readUrlPatternMatcher=readUrlPattern.matcher(aHrefUrl);
                if (readUrlPatternMatcher.find()){
                    bookId=aHrefUrl.substring(readUrlPatternMatcher.start(),readUrlPatternMatcher.end()).replace("/read/","").replace("/","");
                }else {
                    continue;
                }
            }
            if (TextUtils.isEmpty(bookId)){
                continue;
            }
            RecommendBook recommendBook=new RecommendBook();
            recommendBook.setAuthor("");
            recommendBook.setBrief("");
            recommendBook.setCateName("");
            recommendBook.setCover(imgSrc);
            recommendBook.setSrcId(getType()+"__"+bookId);
            // Each recommendation is linked to this book through its database id.
            recommendBook.setrId(bookData.getDbIdSafty());
            Elements recommendTitle=aElements.select("h3");
            recommendBook.setName(recommendTitle.text());
            recommendBook.setStyle(0);
            // Recommendations are written one by one, before the book row itself.
            XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommendBook);
        }
        XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(bookData);
        return bookData;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        // Fixed answer; this fetcher does not vary it per book.
        return true;
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData book, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, FormatUnsupportedException {
        // The normalized id is not used in the URL; it is passed on to parseChapterContent.
        String encodeSrcid=getSourceBookId(book.getSrcId());
        if (encodeSrcid.startsWith("/")){
            encodeSrcid=encodeSrcid.replaceFirst("/","");
        }
        if (encodeSrcid.endsWith("/")){
            encodeSrcid=encodeSrcid.substring(0,encodeSrcid.length()-1);
        }
        String bxwxBaseUrl=getFirstBaseUrl();
        String url=chapter.getUrl();
        if (url.isEmpty()){
            throw new ChapterContentErrorException(chapter);
        }

        // The stored chapter path loses one leading slash so the join has a single slash, e.g.
        // "/read/123/4567.html" becomes base/read/123/4567.html.
        String urlPath=bxwxBaseUrl+"/"+(url.startsWith("/")? url.substring(1): url);
        String chapterString="";
        try {
            chapterString=NetWorkUtil.getNetString(urlPath);
        } catch (NetErrorResourceNotFoundException e) {
            // A 404 for a chapter is reported as a content error for that chapter.
            throw new ChapterContentErrorException(chapter);
        }
        // The parsed text is saved for this book and chapter; nothing is returned to the caller.
        saveCache(book,chapter,parseChapterContent(encodeSrcid,chapter,chapterString,book.getTitle()));
    }
}
