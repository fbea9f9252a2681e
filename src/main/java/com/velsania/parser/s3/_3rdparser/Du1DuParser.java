/*
 * Scrapes chapter text, a chapter list and book metadata from a third-party novel site described
 * by an S3ParserInfo. Each method takes parserInfo's base URL and falls back to
 * _3rdParserUtil.getBaseUrl for the source id; an empty result throws FormatUnsupportedException.
 * Chapter text is extracted with HtmlCleaner XPath using the static contentSource rule, while the
 * catalog and metadata use Jsoup CSS selectors. getDirInfo tries one catalog layout and, on any
 * failure, fetches the same page again and reads a second layout.
 */
package com.velsania.parser.s3._3rdparser;

import android.text.TextUtils;

import com.aws.dao.S3ParserInfo;
import com.velsania.BookContent3RdSource;
import com.velsania.CategoryTool;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.net.NetWorkUtil;
import lib.common.utils.HttpUrlUtil;

import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Du1DuParser extends _3rdParser {
    public Du1DuParser(String bookId, S3ParserInfo parserInfo) {
        super(bookId, parserInfo);
    }

    /**
     * Static and shared by all instances. RegRule picks the div with id txtContent; Replacement is
     * empty, so every regex replacement step below is skipped.
     */
    static BookContent3RdSource contentSource = new BookContent3RdSource();

    static {
        contentSource.RegRule = "//div[@id=\"txtContent\"]";
        contentSource.Url = "";
        contentSource.Replacement = "";
        contentSource.ReplaceValue = "";
        contentSource.WebName = "xx小说";
        contentSource.Url = "";
    }

    /**
     * The URL is the base, then dir_id with a leading slash ensured, then the chapter url,
     * normalized by HttpUrlUtil.formatUrl. Example: base B, dir_id "12" and chapter url "/3.html"
     * give B + "/12/3.html".
     */
    @Override
    public String getChapterContentFrom3Rd(Chapter chapter) throws ChapterContentNotFoundException, DirectoryNotFoundException, FormatUnsupportedException, NetErrorTimeoutException {

        // Missing parser info is reported as a missing directory.
        if (parserInfo == null) {
            throw new DirectoryNotFoundException();
        }
        String baseUrl = parserInfo.getBaseurl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = _3rdParserUtil.getBaseUrl(parserInfo.getSrc_id());
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new FormatUnsupportedException();
        }
        String subfix = parserInfo.getDir_id();
        if (!subfix.startsWith("/")) {
            subfix = "/" + subfix;
        }

        String url = baseUrl + subfix + chapter.getUrl();
        url = HttpUrlUtil.formatUrl(url);

        try {
            String content = NetWorkUtil.getNetString(url);

            HtmlCleaner p = new HtmlCleaner();
            TagNode node = p.clean(content);

            // Starts as an empty array, so a failed XPath evaluation yields an empty string rather
            // than null.
            Object[] objs = new Object[]{};
            try {
                objs = node.evaluateXPath(contentSource.RegRule);
            } catch (XPatherException e) {
                e.printStackTrace();
            }
            StringBuilder sbContent = new StringBuilder();
            // For each matched element, only its text-node children are appended, each followed by
            // CRLF; text inside child tags is not appended. A directly matched text node is
            // appended without a line break.
            if (objs != null && objs.length > 0) {
                for (int i = 0; i < objs.length; i++) {
                    if (objs[i] instanceof TagNode) {
                        TagNode div = (TagNode) objs[i];
                        List childTag = div.getAllChildren();
                        for (Object item : childTag) {
                            if (item instanceof ContentNode) {
                                ContentNode text = (ContentNode) item;
                                if (!TextUtils.isEmpty(contentSource.Replacement)) {
                                    sbContent.append(text.getContent().replaceAll(contentSource.Replacement,
                                            contentSource.ReplaceValue));
                                } else {
                                    sbContent.append(text.getContent());
                                }
                                sbContent.append("\r\n");
                            }
                        }
                    } else if (objs[i] instanceof ContentNode) {
                        if (!TextUtils.isEmpty(contentSource.Replacement)) {
                            sbContent.append(objs[i].toString().replaceAll(contentSource.Replacement,
                                    contentSource.ReplaceValue));
                        } else {
                            sbContent.append(objs[i].toString());
                        }
                    }
                }
            }
            // Removes non-breaking-space entities and <p>, drops "<br />", and turns "<br>" and
            // "</p>" into newlines. CRLF is normalized to LF before the inline script tag is
            // stripped.
            content = sbContent.toString().replaceAll("&nbsp;", "")
                    .replaceAll("<p>", "")
                    .replaceAll("<br />", "")
                    .replaceAll("<br>", "\n")
                    .replaceAll("</p>", "\n")
                    .replaceAll("\r\n", "\n").replace("<script type=\"text/javascript\">try {applySetting();} catch(ex){}</script>", "");
            if (!TextUtils.isEmpty(contentSource.Replacement)) {
                content = content.replaceAll(contentSource.Replacement,
                        contentSource.ReplaceValue);
            }

            System.gc();

            // Not-found maps to ChapterContentNotFoundException and timeouts propagate. Any other
            // failure is logged, and the method returns an empty string.
            return content;
        } catch (NetErrorResourceNotFoundException e) {
            throw new ChapterContentNotFoundException();
        } catch (NetErrorTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Both layouts read the catalog page at base + src_book_id + "/mulu.htm". The first layout
     * takes li items of ul#chapters-list, with the title from the item text and the url from its
     * link; ids are left unset. The second layout takes dd items of div#list, with sequential
     * c_ids, empty p_ids and an optional stamp. The method returns null only if the second attempt
     * also fails.
     */
    @Override
    public DirInfo getDirInfo() throws DirectoryNotFoundException, FormatUnsupportedException {

        if (parserInfo == null) {
            throw new DirectoryNotFoundException();
        }
        String baseUrl = parserInfo.getBaseurl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = _3rdParserUtil.getBaseUrl(parserInfo.getSrc_id());
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new FormatUnsupportedException();
        }
        String subfix = parserInfo.getSrc_book_id();
        if (!subfix.startsWith("/")) {
            subfix = "/" + subfix;
        }
        String url = baseUrl + subfix + "/mulu.htm";

        DirInfo info = new DirInfo();
        info.setParser_info(parserInfo);
        List<Chapter> chapterList = new ArrayList<>();
        info.setData(chapterList);

        try {
            String content = NetWorkUtil.getNetString(url);
            Document doc = Jsoup.parse(content);
            Elements sections = doc.select("ul[id=chapters-list]").select("li");
            // An empty list is treated as an error on purpose, so the catch block tries the second
            // layout.
            if (sections.isEmpty()) {
                throw new IllegalStateException("chapters-list not found, trying alternate layout");
            }
            for (Element section : sections) {
                Chapter chapter = new Chapter();
                if (section.select("a") != null) {
                    // With no link in the item, attr yields an empty string, so the chapter keeps
                    // its title but gets an empty url.
                    chapter.setUrl(section.select("a").attr("href"));
                    chapter.setTitle(section.text().trim());
                }
                chapterList.add(chapter);
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String content = NetWorkUtil.getNetString(url);
                Document doc = Jsoup.parse(content);
                Elements sections = doc.select("div[id=list]").select("dd");
                // c_id counts items from 0 in page order, so the third dd gets "1"+"" equal to
                // "2".
                int cid = 0;
                for (Element section : sections) {
                    Chapter chapter = new Chapter();
                    if (section.select("a") != null) {
                        Elements eles = section.select("a");
                        chapter.setTitle(eles.text().trim());
                        chapter.setP_id("");
                        chapter.setC_id("" + cid);
                        cid++;
                        chapter.setUrl(eles.attr("href"));
                    }
                    chapterList.add(chapter);
                }
                // 如果有更新时间,更新它
                try {
                    // Takes the text after the last occurrence of the label and parses it as
                    // yyyy-MM-dd HH:mm:ss. Its epoch milliseconds, as a string, become the
                    // stampid. Any failure is only logged, and the list is still returned without
                    // a stamp.
                    Elements more = doc.select("p:containsOwn(最后更新：)");
                    if (more != null) {
                        String moreStr = more.text();
                        moreStr = moreStr.trim();
                        int index = moreStr.lastIndexOf("最后更新：");
                        moreStr = moreStr.substring(index + "最后更新：".length());
                        Date date;
                        // SimpleDateFormat is not thread-safe and this instance is static, so
                        // parsing is done under its lock.
                        synchronized (web_updateDateFormat) { date = web_updateDateFormat.parse(moreStr); }
                        long l = date.getTime();
                        info.setStampid("" + l);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return info;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * One formatter shared by all instances; it is used only inside a synchronized block.
     */
    private static SimpleDateFormat web_updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Fetches the book page base + "/" + src_book_id + "/" and fills BookData from its og meta
     * tags; a missing tag yields an empty string. Not-found and timeout errors are rethrown, and
     * any other failure returns null.
     */
    @Override
    public BookData parseBookData() throws NetErrorResourceNotFoundException, FormatUnsupportedException, NetErrorTimeoutException {
        String baseUrl = parserInfo.getBaseurl();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = _3rdParserUtil.getBaseUrl(parserInfo.getSrc_id());
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new FormatUnsupportedException();
        }
        try {
            String content = NetWorkUtil.getNetString(baseUrl + "/" + parserInfo.getSrc_book_id() + "/");
            Document doc = Jsoup.parse(content);


            String brief = doc.select("meta[property=og:description]").attr("content");
            String cover = doc.select("meta[property=og:image]").attr("content");
            String bookName = doc.select("meta[property=og:novel:book_name]").attr("content");
            String authorName = doc.select("meta[property=og:novel:author]").attr("content");
            String category = doc.select("meta[property=og:novel:category]").attr("content");
            String lastChapterName = doc.select("meta[property=og:novel:latest_chapter_name]").attr("content");
            String lastChapterUrl = doc.select("meta[property=og:novel:latest_chapter_url]").attr("content");
            // Strips the base URL from the latest chapter URL to leave a site-relative id.
            // replaceAll treats the base as a regular expression.
            lastChapterUrl = lastChapterUrl.replaceAll(baseUrl, "");

            BookData bookInfo = new BookData();
            bookInfo.setAuthor(authorName);
            bookInfo.setBrief(brief);
            bookInfo.setBookName(bookName);
            bookInfo.setCover(cover);
            bookInfo.setBookId(bookId);
            bookInfo.setCategory(CategoryTool.category(9, category));
            List<S3ParserInfo> v3s = new ArrayList<>();
            v3s.add(parserInfo);
            bookInfo.setParser_info(v3s);
            bookInfo.setLastChapterId(lastChapterUrl);
            bookInfo.setLastChapterName(lastChapterName);

            // The text of the li holding the update label, with the label removed, is parsed and
            // reformatted with updateDateFormat so every book stores one format. If parsing fails,
            // the default string set just below is kept.
            String update_string = null;
            try {
                update_string = doc.select("li:containsOwn(更新时间：)").text().replace("更新时间：", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Date date = new Date();
            String cdate = "2018-10-10 00:00";
            try {
                date = updateDateFormat.parse(update_string);
                if (date != null) {
                    cdate = updateDateFormat.format(date);//重新格式化，统一格式
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bookInfo.setAuthor_write_time(cdate);

            String status = "";
            try {
                status = doc.select("li:containsOwn(写作进度：)").text().replace("写作进度：", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The book is marked finished when the progress text contains either of the two
            // completion words.
            boolean isFinished = status.contains("完本") || status.contains("完结");
            bookInfo.setFinished(isFinished);
            return bookInfo;
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (NetErrorTimeoutException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
