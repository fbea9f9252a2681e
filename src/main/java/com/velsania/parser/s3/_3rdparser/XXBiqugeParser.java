/*
 * Scrapes chapter text and a chapter list from another third-party novel site described by an
 * S3ParserInfo, with the same base-URL fallback as the other site parsers. Chapter text comes from
 * HtmlCleaner XPath using the static contentSource rule. The catalog is read with Jsoup from dd
 * items of div#list on the book page itself, with no alternate layout. parseBookData returns null
 * without making any request.
 */
package com.velsania.parser.s3._3rdparser;

import android.text.TextUtils;

import com.aws.dao.S3ParserInfo;
import com.velsania.BookContent3RdSource;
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

public class XXBiqugeParser extends _3rdParser {
    public XXBiqugeParser(String bookId, S3ParserInfo parserInfo) {
        super(bookId, parserInfo);
    }

    /**
     * Static and shared by all instances. RegRule picks the div with id content; Replacement is
     * empty, so the regex replacement steps are skipped.
     */
    static BookContent3RdSource contentSource = new BookContent3RdSource();

    static {
        contentSource.RegRule = "//div[@id=\"content\"]";
        contentSource.Url = "";
        contentSource.Replacement = "";
        contentSource.ReplaceValue = "";
        contentSource.WebName = "xx小说";
        contentSource.Url = "";
    }

    /**
     * Builds the URL from the base, dir_id with a leading slash ensured, and the chapter url, then
     * normalizes it. Example: base B, dir_id "7" and url "/9.html" give B + "/7/9.html". Not-found
     * becomes ChapterContentNotFoundException and timeouts propagate; any other error returns an
     * empty string.
     */
    @Override
    public String getChapterContentFrom3Rd(Chapter chapter) throws ChapterContentNotFoundException, DirectoryNotFoundException, FormatUnsupportedException, NetErrorTimeoutException {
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

            // Starts empty, so a failed XPath evaluation yields an empty string instead of null.
            Object[] objs = new Object[]{};
            try {
                objs = node.evaluateXPath(contentSource.RegRule);
            } catch (XPatherException e) {
                e.printStackTrace();
            }
            StringBuilder sbContent = new StringBuilder();
            // Only direct text children of each matched element are kept, each ending in CRLF; a
            // directly matched text node gets no line break.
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
            // The script snippet is removed in its HTML-escaped form. This runs after CRLF has
            // become LF, so its embedded "\n" breaks can match.
            content = sbContent.toString().replaceAll("&nbsp;", "")
                    .replaceAll("<p>", "")
                    .replaceAll("<br />", "")
                    .replaceAll("<br>", "\n")
                    .replaceAll("</p>", "\n")
                    .replaceAll("\r\n", "\n").replace("if(Q.storage('readType')!=2&amp;&amp;location.href.indexOf('vipchapter')&lt;0){\n" +
                            "  ;\n" +
                            "}", "");
            if (!TextUtils.isEmpty(contentSource.Replacement)) {
                content = content.replaceAll(contentSource.Replacement,
                        contentSource.ReplaceValue);
            }

            System.gc();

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
     * Reads the catalog at base + src_book_id and returns null on any fetch or parse failure. The
     * returned DirInfo carries parserInfo, so callers can tell which source built it.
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

        String url = baseUrl + subfix;
        DirInfo info = new DirInfo();
        info.setParser_info(parserInfo);
        List<Chapter> chapterList = new ArrayList<>();
        info.setData(chapterList);

        try {
            String content = NetWorkUtil.getNetString(url);
            Document doc = Jsoup.parse(content);
            // Each dd becomes one chapter in page order with c_id 0, 1, 2 and so on and an empty
            // p_id. A dd without a link gives an empty title and url.
            Elements sections = doc.select("div[id=list]").select("dd");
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
                // Text after the last update label is parsed as yyyy-MM-dd HH:mm:ss, and its epoch
                // milliseconds become the stampid. A failure is logged, and the list is returned
                // without a stamp.
                Elements more = doc.select("p:containsOwn(最后更新：)");
                if (more != null) {
                    String moreStr = more.text();
                    moreStr = moreStr.trim();
                    int index = moreStr.lastIndexOf("最后更新：");
                    moreStr = moreStr.substring(index + "最后更新：".length());
                    Date date;
                    // The static SimpleDateFormat is shared and not thread-safe, so parsing is
                    // done under its lock.
                    synchronized (web_updateDateFormat) { date = web_updateDateFormat.parse(moreStr); }
                    long l = date.getTime();
                    info.setStampid("" + l);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One formatter shared by all instances, used only inside a synchronized block.
     */
    private static SimpleDateFormat web_updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Returns null without fetching anything, so callers get no metadata from this source.
     */
    @Override
    public BookData parseBookData() throws NetErrorResourceNotFoundException, FormatUnsupportedException {
        return null;
    }

}
