/*
 * Scrapes one web novel site for search results, book details, chapter directories and chapter
 * text, turning its HTML into app objects with Jsoup. A search fetches a result page and builds
 * ListBook entries. For a fresh search it also fills the first entry's cover, either from the
 * local database or from getBook. getBook parses a book page into BookData and stores the page's
 * related books as RecommendBook rows. The directory and chapter methods rebuild URLs from the
 * site path held in the book id and the stored chapter paths, fetch them through NetWorkUtil, and
 * hand the text to the base class for parsing and caching.
 */
package com.app.base.content.d1d;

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
import com.app.base.utils.DateFormatUtil;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetcher for BookSource.BOOK_SRC_du1du. Search templates, base URLs and the default directory
 * path all come from the inherited parser.
 */
public class Du1DuBookContentFetcher extends BaseBookContentFetcher {

    public Du1DuBookContentFetcher() {
        super(BookSource.BOOK_SRC_du1du);
    }


    @Override
    public ListBookMsg doSearch(String name, String url) throws NetErrorTimeoutException {
        // Stays true only when the caller passes no url. Only in that case is the first result's
        // cover filled in after parsing.
        boolean isFromDB = true;
        try {
            String baseUrl = getFirstBaseUrl();
            String searchPage = name;
            // An empty url means a fresh search: the parser's template has its ${sk} placeholder
            // replaced by the UTF-8 URL-encoded name, so a name "ab c" becomes "ab+c". A non-empty
            // url is used as given.
            if (TextUtils.isEmpty(url)) {
                url = parser.getSearchUrl();
                try {
                    url = url.replace("${sk}", URLEncoder.encode(searchPage, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                isFromDB = false;
            }
            // Joins the path to the first base URL with exactly one slash, so "/s?q=x" and "s?q=x"
            // both become base + "/s?q=x".
            if (url.startsWith("/")) {
                url = baseUrl + url;
            } else {
                url = baseUrl + "/" + url;
            }
            String content;
            try {
                content = NetWorkUtil.getNetString(url);
            } catch (NetErrorResourceNotFoundException e) {
                return new ListBookMsg();
            }
            ListBookMsg msg = new ListBookMsg();
            try {

                Document doc = Jsoup.parse(content);
                // The total comes from the "找到N本" text in the result section. The regex isolates
                // the first match and strips the words around the number, so "共找到23本小说" gives
                // "23". If nothing matches, the whole text reaches parseInt, which fails and
                // leaves the total unset.
                Elements bookrankssElement1 = doc.select("section[class=search_result mod_tab]").select("div:matches(找到\\d*本)");
                String text1 = bookrankssElement1.text();
                Pattern p = Pattern.compile("找到\\d+本");
                Matcher m = p.matcher(text1);
                if (m.find()) {
                    text1 = text1.substring(m.start(), m.end());
                    text1 = text1.replace("找到", "").replace("本", "");
                }
                if (!TextUtils.isEmpty(text1)) {
                    try {
                        msg.setTotal(Integer.parseInt(text1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Each li is one book: the first link holds the title and book path, the second
                // the latest chapter, i the category and span.time the update time. A row with
                // fewer than two links throws, and the outer catch then skips setData and setNext,
                // leaving the message without results.
                Elements bookrankssElement = doc.select("ul[class=book_textList2 bd]").select("li");
                ArrayList<ListBook> bookList = new ArrayList<>();
                for (Element book : bookrankssElement) {
                    String categoryName = book.select("i").text();
                    String bookName = book.select("a").get(0).text();
                    String link = book.select("a").get(0).attr("href");
                    for (String b : parser.getBaseUrl()) {
                        link = link.replace(b, "");
                    }
                    if (link.endsWith("/")) {
                        link = link.substring(0, link.length() - 1);
                    }
                    // The author is the text node right after the title link. The full-width " / "
                    // separator is removed, and the last character is cut once at least two
                    // characters remain.
                    String author = book.select("a").get(0).nextSibling().toString().replace("　/　", "");
                    if (author.length() >= 2) {
                        author = author.substring(0, author.length() - 1);
                    }
                    String chapterName = book.select("a").get(1).text();
                    String chapterlink = book.select("a").get(1).attr("href");
                    String updateTime = book.select("span[class=time]").text();
                    // Only absolute chapter links are reduced to site paths; relative ones are
                    // kept as they are.
                    if (chapterlink.startsWith("http")) {
                        for (String b : parser.getBaseUrl()) {
                            chapterlink = chapterlink.replace(b, "");
                        }
                    }
                    // Defaults to the current time, so a row whose time fails to parse is reported
                    // as updated now.
                    Date updatedDate = new Date();
                    try {
                        //月日时分，年份取当年
                        updateTime = DateFormatUtil.year() + "-" + updateTime;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        updatedDate = formatter.parse(updateTime);
                        //晚于当前时间说明是上一年的更新，减少一年
                        if (updatedDate.after(new Date())) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(updatedDate);
                            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
                            updatedDate = cal.getTime();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ListBook showBook = new ListBook();
                    showBook.setCover("");
                    // The book id is the source type, a double underscore, then the path, so type
                    // 7 with "/123" gives "7__/123". getBook and the other methods read the path
                    // back through getSourceBookId.
                    showBook.setBookid(getType() + "__" + link);
                    showBook.setTitle(bookName);
                    showBook.setSrc_type(getType());
                    showBook.setCateName(categoryName);
                    showBook.setAuthor(author);
                    // Stored in seconds, not milliseconds.
                    showBook.setLastUpdateTime(updatedDate.getTime() / 1000);
                    Chapter lastestChapter = new Chapter();
                    showBook.setLastestChapter(lastestChapter);
                    lastestChapter.setUrl(chapterlink);
                    lastestChapter.setName(chapterName);
                    // The chapter id is the same as its url.
                    lastestChapter.setId(chapterlink);
                    bookList.add(showBook);
                }
                // Jsoup returns an empty string for a missing attribute, so the next link is "" on
                // the last page.
                Elements nextPageElements = doc.select("section[class=search_result mod_tab]").select("a[class=next]");
                String nextPage = nextPageElements.attr("href");
                for (String b : parser.getBaseUrl()) {
                    nextPage = nextPage.replace(b, "");
                }
                msg.setNext(nextPage);
                msg.setData(bookList);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            // Only fresh searches enrich a cover, and covers start as "", so this runs whenever
            // there is a first result. The database row keyed by title and author is tried first.
            // Otherwise getBook fetches the detail page, which is saved and supplies the cover;
            // any failure there just leaves the cover empty.
            if (isFromDB) {
                ListBook book1 = null;
                if (msg.hasData()) {
                    book1 = msg.getData().get(0);
                }
                if (book1 != null && TextUtils.isEmpty(book1.getCover())) {
                    BookData data = XApp.getInstance().getDBHelper().bookDataDao().getBookByDBId(BookIds.makeDbId(book1.getTitle(), book1.getAuthor()));
                    String coverurl = null;
                    if (data != null) {
                        coverurl = data.getCover();
                    }
                    if (!TextUtils.isEmpty(coverurl)) {
                        book1.setCover(coverurl);
                    } else {
                        try {
                            data = getBook(book1.getBookid());
                            if (data != null) {
                                XApp.getInstance().getDBHelper().bookDataDao().createOrUpdateBookData(data);
                                book1.setCover(data.getCover());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return msg;
        } catch (FormatUnsupportedException e) {
            return new ListBookMsg();
        }
    }

    @Override
    protected boolean preParseChapterContent(String chapterName, Document doc) throws BookOffLineException {
        return true;
    }

    @Override
    public boolean checkBookMetaDataValided(BookData book) {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return false;
    }

    @Override
    public BookData getBook(String bookId) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException {
        String bookid = getSourceBookId(bookId);
        int srcType = getType();
        // Leading and trailing slashes are trimmed only when the id is longer than one character,
        // so "/123/" gives the URL base + "/123/".
        if (bookid.length() > 1) {
            if (bookid.startsWith("/")) {
                bookid = bookid.substring(1);
            }
            if (bookid.endsWith("/")) {
                bookid = bookid.substring(0, bookid.length() - 1);
            }
        }
        String url = getFirstBaseUrl() + "/" + bookid + "/";
        String content;
        try {
            content = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new BookOffLineException(bookId);
        }
        try {
            Document doc = Jsoup.parse(content);
            // Jsoup's select, attr and text yield empty strings rather than nulls for missing
            // parts, so absent fields come out as "".
            String cover = doc.select("div[class=novel-cover]").select("img").attr("src");
            Elements descroptionElement = doc.select("div[class=novel-desc]").select("p[class=summary]");
            String intro = "";
            if (descroptionElement != null && !descroptionElement.isEmpty()) {
                // With several summary paragraphs, the second one is used. With exactly one, the
                // first is used. With none, the intro stays empty.
                if (descroptionElement.size() > 1) {
                    intro = descroptionElement.get(1).text();
                } else {
                    intro = descroptionElement.get(0).text();
                }
            }
            if (!TextUtils.isEmpty(intro)) {
                // Removes the "[收起]" and "[展开]" toggle labels and the "简介：" prefix from the
                // summary.
                intro = intro.replaceAll("\\[收起\\]|\\[展开\\]|简介：", "");
            }
            String title = doc.select("div[class=novel-cover]").select("span[class=space]").text();
            // Author, category and status lines are found by their label prefixes, and the labels
            // are stripped. A book counts as finished unless its status text contains "连载", so a
            // page with no status line also yields finished.
            String author = doc.select("div[class=novel-cover]").select("p:matchesOwn(作者：[\\s\\S]+)").text().replace("作者：", "");
            String cateName = doc.select("div[class=novel-cover]").select("p:matches(分类：[\\s\\S]+)").text().replace("分类：", "");
            boolean isfinish = !doc.select("div[class=novel-cover]").select("p:matches(状态：[\\s\\S]+)").text().contains("连载");
            String downloadurl = "";
            BookData book = new BookData();
            book.srcId = bookId;
            book.title = title;
            book.author = author;
            book.cover = cover;
            book.brief = intro;
            book.downloadUrl = downloadurl;
            book.finished = isfinish;
            book.src_type = srcType;
            Elements lastestChapterElements = doc.select("div[class=novel-cover]").select("p:matches(最新章节：[\\s\\S]+)");
            // Jsoup's select never returns null, so only the emptiness check matters. The latest
            // chapter's url is stripped of the first base URL only, unlike the search results,
            // which strip every base URL.
            if (lastestChapterElements != null) {
                lastestChapterElements = lastestChapterElements.select("a");
                if (lastestChapterElements != null && !lastestChapterElements.isEmpty()) {
                    Chapter lastestChapter = new Chapter();
                    lastestChapter.setUrl(lastestChapterElements.attr("href").replace(getFirstBaseUrl(), ""));
                    lastestChapter.setId(lastestChapter.getUrl());
                    lastestChapter.setName(lastestChapterElements.text());
                    ArrayList<Chapter> lastestChapters = new ArrayList<>();
                    lastestChapters.add(lastestChapter);
                    book.setLastestChapters(lastestChapters);
                }
            }
            // The page gives no word count, chapter count or update time, so these stay at -1, and
            // the directory fields stay blank.
            book.words = -1;
            book.chaptercount = -1;
            book.dirId = "";
            book.lastUpdateTime = -1;
            book.cateName = cateName;
            book.lastSyncTime = System.currentTimeMillis() / 1000;
            book.dbId = BookIds.makeDbId(book.title, book.author);
            book.hasDir = false;
            book.newChapterCount = 0;
            // Each related-book block becomes a RecommendBook linked to this book through rId, its
            // db id, with style 0. A malformed block is skipped by the inner catch, so the main
            // book is still returned.
            Elements sameelement = doc.select("div[class=module-body media-list]");
            if (sameelement == null) {
                return book;
            }
            for (Element element : sameelement) {
                try {
                    String bookping = element.select("div[class=media-body]").select("div[class=title]").select("a").attr("href");
                    for (String e : parser.getBaseUrl()) {
                        bookping = bookping.replace(e, "");
                    }
                    bookping = getType() + "__" + (bookping.endsWith("/") ? bookping.substring(0, bookping.length() - 1) : bookping);
                    String coverping = element.select("div[class=media-img]").select("img").attr("src");
                    String titleping = element.select("div[class=media-body]").select("div[class=title]").select("a").text();
                    String desping = element.select("div[class=media-body]").select("p[class=summary]").text();
                    String catender = element.select("div[class=media-body]").select("div[class=b-info]").text();
                    // 第一项为作者，第二项为分类
                    String[] infos = catender.replaceAll(" +", " ").split(" ");
                    // "A  B" collapses to "A B", giving author A and category B. With a single
                    // token the category is empty.
                    catender = infos.length > 1 ? infos[1] : "";
                    String authorping = infos[0];
                    RecommendBook recommendBook = new RecommendBook();
                    recommendBook.setAuthor(authorping);
                    recommendBook.setBrief(desping);
                    recommendBook.setCateName(catender);
                    recommendBook.setCover(coverping);
                    recommendBook.setSrcId(bookping);
                    recommendBook.setrId(book.getDbIdSafty());
                    recommendBook.setName(titleping);
                    try {
                        recommendBook.setStyle(0);
                        XApp.getInstance().getDBHelper().recommendBookDao().createOrUpdateRecommendBookData(recommendBook);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return book;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new NetErrorTimeoutException();
    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData book, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, FormatUnsupportedException, BookOffLineException, DirectoryNotFoundException {

        // The trimmed id only goes to parseChapterContent. The request URL is built from the
        // chapter url alone.
        String bookid = getSourceBookId(book.getSrcId());
        if (bookid.startsWith("/")) {
            bookid = bookid.replaceFirst("/", "");
        }
        if (bookid.endsWith("/")) {
            bookid = bookid.substring(0, bookid.length() - 1);
        }

        String baseUrl = getFirstBaseUrl();
        String path = chapter.getUrl();
        // An empty chapter url fails with ChapterContentErrorException before any request is made.
        if (path.isEmpty()) {
            throw new ChapterContentErrorException(chapter);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // A chapter url "/123/456.html" becomes base + "/123/456.html".
        String url = baseUrl + "/" + path;

        String content;
        try {
            content = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentErrorException(chapter);
        }
        // The text is saved only after parseChapterContent returns, so a parse failure caches
        // nothing.
        String chapterContent = parseChapterContent(bookid, chapter, content, book.getTitle());
        saveCache(book, chapter, chapterContent);
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(@NonNull BookData book, @NonNull String dirPath) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException {
        List<Chapter> chapters = new ArrayList<>();
        // An empty dirPath returns null instead of throwing, and the caller must handle that.
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        String bookid = getSourceBookId(book.getSrcId());
        if (bookid.startsWith("/")) {
            bookid = bookid.replaceFirst("/", "");
        }
        if (bookid.endsWith("/")) {
            bookid = bookid.substring(0, bookid.length() - 1);
        }
        // The directory is the only request built on the parser's backup base URL: backup + "/" +
        // bookid + "/" + dirPath.
        String baseUrl = parser.getBakBaseUrl();
        if (dirPath.startsWith("/")) {
            dirPath = dirPath.substring(1);
        }
        String url = baseUrl + "/" + bookid + "/" + dirPath;

        String content;
        try {
            content = NetWorkUtil.getNetString(url);
        } catch (NetErrorResourceNotFoundException e) {
            throw new DirectoryNotFoundException(book.srcId);
        }

        try {
            Document doc;
            doc = Jsoup.parse(content);
            Elements chapterElements = doc.select("ul[id=chapters-list]").select("li");
            int len = chapterElements.size();
            for (int i = 0; i < len; i++) {
                Element chapterElement = chapterElements.get(i);
                Chapter chapter = new Chapter();

                // An li with class "volumn" is a volume header, stored with id "volume" and a name
                // but no url. Every other li becomes a chapter whose link is stripped of all base
                // URLs, backup included. Headers and chapters keep page order in one list.
                if (chapterElement.hasAttr("class") && chapterElement.attr("class").equals("volumn")) {
                    chapter.id = "volume";
                    chapter.name = chapterElement.text().trim();
                } else {
                    Elements dataTag = chapterElement.select("a");
                    if (dataTag != null) {
                        String link = dataTag.attr("href");
                        for (String a : parser.getBaseUrl()) {
                            link = link.replace(a, "");
                        }
                        link = link.replace(parser.getBakBaseUrl(), "");
                        chapter.id = PathUtil.formatStringForPath(link);
                        chapter.name = chapterElement.text();
                        chapter.url = link;
                    }
                }
                chapters.add(chapter);
            }
            // The whole list goes into one ReadDirInfo at the parser's default path, with no next
            // split, so this single page is treated as the complete directory.
            ReadDirInfo readDir = ReadDirInfo.create(book, parser.getDefaultDirPath());
            readDir.addData(chapters);
            readDir.setNextSplitDir(null);
            return readDir;
        } catch (Exception e) {
            throw new DirectoryNotFoundException(book.srcId);
        }
    }


}
