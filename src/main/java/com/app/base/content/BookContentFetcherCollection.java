/*
 * Maps each numeric book-source id to a fetcher class and a DataParserDoc of per-source settings,
 * both filled when the class loads, and routes book, search and chapter requests to a new fetcher
 * built from that pair. getContentFetcher is the hub: it instantiates the registered class, hands
 * it the matching DataParserDoc through init, and throws FormatUnsupportedException when either
 * half is missing, so it never returns null. Book ids carry their source id as a prefix before a
 * double underscore, and getBookType reads that prefix to pick the fetcher. Chapter text is stored
 * in a per-book cache file whose path getChapterLocalCachePath derives, and a chapter counts as
 * fetched only once hasChapterCached sees that file holding more than one byte.
 */
package com.app.base.content;

import android.text.TextUtils;

import com.app.base.client.BookContent3RdSource;
import com.app.base.content.blnovel.BLNovelBookContentFetcher;
import com.app.base.content.bqd.BQD520BookContentFetcher;
import com.app.base.content.bqd.BQDBookContentFetcher;
import com.app.base.content.bqd.BXWXBookContentFetcher;
import com.app.base.content.bqd.XMBookContentFetcher;
import com.app.base.content.bqg.BQGBookContentFetcher;
import com.app.base.content.bqg3.BQG3BookContentFetcher;
import com.app.base.content.bxg.BXGBookContentFetcher;
import com.app.base.content.d1d.Du1DuBookContentFetcher;
import com.app.base.content.dingd.BQXSBookContentFetcher;
import com.app.base.content.dingd.DingDBookContentFetcher;
import com.app.base.content.dingd.XDingDBookContentFetcher;
import com.app.base.content.ewenxue.EWenxueBookContentFetcher;
import com.app.base.content.jj.JJBookContentFetcher;
import com.app.base.content.qiushu.XQiushuBookContentFetcher;
import com.app.base.content.s3.S3SplitBookContentFetcher;
import com.app.base.content.tl.TLBookContentFetcher;
import com.app.base.content.xbqg.XBQGBookContentFetcher;
import com.app.base.content.xquge.XQuGeContentFetcher;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorServerBusyException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.net.NetWorkUtil;
import com.app.base.vo.ListBookMsg;
import com.aws.dao.doc.DataParserDoc;
import com.aws.dao.doc.StringKVDoc;
import com.milevia.PathUtil;
import com.milevia.db.BookData;
import com.milevia.ui.XApp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/**
 * 获取在线小说内容的池工具类。<br>
 * 维护了所有在线网站的源信息。<br>
 */
public final class BookContentFetcherCollection {

    /**
     * Per-source settings keyed by source id, filled by Init. The synchronized wrapper makes each
     * single get or put atomic, and the LinkedHashMap keeps entries in the order they were first
     * put.
     */
    private static Map<Integer, DataParserDoc> parserMap=Collections.synchronizedMap(new LinkedHashMap<Integer, DataParserDoc>());

    /**
     * Fetcher class for each source id. A source can be used only if its id appears both here and
     * in parserMap, because getContentFetcher needs both entries.
     */
    private static Map<Integer, Class<? extends BaseBookContentFetcher>> parserClazzes = Collections.synchronizedMap(new LinkedHashMap<Integer, Class<? extends BaseBookContentFetcher>>());

    static {
        // Each class registered here must be instantiable through a no-argument newInstance call,
        // since getContentFetcher creates fetchers that way.
        parserClazzes.put(BookSource.BOOK_SRC_du1du, Du1DuBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bixiange, BXGBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_ewenxue, EWenxueBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_JJ, JJBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_BLNovel, BLNovelBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_xqiuShu, XQiushuBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_xquge,XQuGeContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_S3_SPLIT, S3SplitBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bqg3, BQG3BookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bqg, BQGBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bqd, BQDBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_dingd, DingDBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_tl, TLBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_xbqg, XBQGBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_xdingd, XDingDBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bqxs, BQXSBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_xiaomi,XMBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bxwx,BXWXBookContentFetcher.class);
        parserClazzes.put(BookSource.BOOK_SRC_bqd520,BQD520BookContentFetcher.class);
        // Runs after the registrations above, and both maps are already created because their
        // field initializers come before this block, so the class is fully configured as soon as
        // it loads.
        Init();
    }

    public synchronized static void ClearCache(){
    }

    /**
     * Builds one DataParserDoc per source and puts it under the same id used in parserClazzes.
     * Calling it again replaces each entry with a fresh doc, and the LinkedHashMap keeps each key
     * in its original position.
     */
    public static void Init() {
        // Reassigned to a new list before each source, so strings added for one source never land
        // in a list object that was already handed to an earlier entry.
        ArrayList<StringKVDoc> filters;
        //读一读
        filters=new ArrayList<StringKVDoc>();
        // Positional arguments, as used throughout Init: the source id, a list of base URLs, a
        // further URL string (often empty), a search path (here with a ${sk} placeholder), a
        // directory file name, a content selector, the filter list, a boolean, and a display name.
        parserMap.put(
                BookSource.BOOK_SRC_du1du,
                new DataParserDoc(
                        BookSource.BOOK_SRC_du1du,
                        Arrays.asList(new String[]{
                                "http://m.du1du.org",
                                "http://m.duyidu.net"
                        }),
                        "http://duyidu.net",
                        "search.htm?keyword=${sk}",
                        "mulu.htm",
                        "div[id=cContent]",
                        filters,
                        true,
                        "读一读"
                )
        );

        //E文学
        filters=new ArrayList<StringKVDoc>();
        parserMap.put(
                BookSource.BOOK_SRC_ewenxue,
                new DataParserDoc(
                        BookSource.BOOK_SRC_ewenxue,
                        Arrays.asList(new String[]{
                                "http://ewenxue.org",
                                "https://ewenxue.net",
                        }),
                        "",
                        "search.htm?keyword=${sk}",
                        "",
                        "div[id=cContent]",
                        filters,
                        true,
                        "E文学"
                )
        );
        //笔仙阁
        filters=new ArrayList<StringKVDoc>();
        parserMap.put(BookSource.BOOK_SRC_bixiange,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bixiange,
                        Arrays.asList(new String[]{
                                "http://www.bixiange.cc",
                                "http://bixiange.cc",
                        }),
                        "",
                        "e/search/index.php",
                        "",
                        "div[id=mycontent]",
                        filters,
                        true,
                        "笔仙阁"
                )
        );

        //JJ言情文学
        filters=new ArrayList<StringKVDoc>();
        parserMap.put(BookSource.BOOK_SRC_JJ,
                new DataParserDoc(
                        BookSource.BOOK_SRC_JJ,
                        Arrays.asList(new String[]{
                                "https://www.jjxsw.la",
                                "https://jjxsw.la",
                                "http://www.jjxsw.com",
                                "http://jjxsw.com",
                                "http://jjxsw.la",
                                "http://www.jjxsw.la"
                        }),
                        "",
                        "/e/search/index_ys.php",
                        "",
                        "div[id=view_content_txt]",
                        filters,
                        true,
                        "JJ言情文学"
                )
        );
        //耽美小说
        filters=new ArrayList<StringKVDoc>();
        // Each filter pairs a piece of site-inserted text with an empty string as its second
        // value.
        filters.add(new StringKVDoc("更多原创耽美小说尽在耽美中文网",""));
        filters.add(new StringKVDoc("如果您喜欢本作品，请记得点下方的“投它一票”，以及多发表评论，这是对作者最好的鼓励!",""));
        filters.add(new StringKVDoc("http://www.blnovel.com",""));
        filters.add(new StringKVDoc("http://www.196105.com",""));
        // The boolean argument is false only for this entry and the S3_SPLIT entry, and both of
        // those also have an empty search path.
        parserMap.put(BookSource.BOOK_SRC_BLNovel,
                new DataParserDoc(
                        BookSource.BOOK_SRC_BLNovel,
                        Arrays.asList(
                                new String[]{
                                        "http://www.196105.com"
                                }
                        ),
                        "",
                        "",
                        "",
                        "div[id=content]",
                        filters,
                        false,
                        "耽美小说")
        );
        //求书网
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("[棉花糖小说网Mianhuatang.cc更新快，网站页面清爽，广告少，无弹窗，最喜欢这种网站了，一定要好评]",""));
        filters.add(new StringKVDoc("最新网址：www.xqiushu.com",""));
        filters.add(new StringKVDoc("txt下载地址：",""));
        // Filter text may contain placeholders such as $bookId$, $chapterId$, $chapterName$ and
        // $bookName$, so one entry can cover text that differs from book to book or chapter to
        // chapter.
        filters.add(new StringKVDoc("http://www.xqiushu.com/txt$bookId$/",""));
        filters.add(new StringKVDoc("http://m.xqiushu.com/$bookId$/",""));
        filters.add(new StringKVDoc("手机阅读：",""));
        filters.add(new StringKVDoc("为了方便下次阅读，你可以在顶部\"加入书签\"记录本次（$chapterName$）的阅读记录，下次打开书架即可看到！请向你的朋友（QQ、博客、微信等方式）推荐本书，兰岚谢谢您的支持！！",""));
        parserMap.put(BookSource.BOOK_SRC_xqiuShu,
                new DataParserDoc(
                        BookSource.BOOK_SRC_xqiuShu,
                        Arrays.asList(new String[]{
                                "http://www.xqiushu.com",
                        }),
                        "",
                        "search.php",
                        "",
                        "div[class=book_content]",
                        filters,
                        true,
                        "求书网"
                )
        );
        //新趣阁
        filters=new ArrayList<StringKVDoc>();
        // This content selector embeds a $chapterId$ placeholder in the attribute value, so the
        // element it targets depends on the chapter.
        parserMap.put(BookSource.BOOK_SRC_xquge,
                new DataParserDoc(
                        BookSource.BOOK_SRC_xquge,
                        Arrays.asList(new String[]{
                                "https://m.xquge.com",
                        }),
                        "",
                        "/book/search.html",
                        "",
                        "section[data-chapter-id=$chapterId$]",
                        filters,
                        true,
                        "新趣阁"
                )
        );

        //小道书轩
        filters=new ArrayList<StringKVDoc>();
        // Unlike the other entries, this one has an empty URL list and an empty selector. Its only
        // non-empty path argument is the directory file name "dir.info".
        parserMap.put(BookSource.BOOK_SRC_S3_SPLIT,
                new DataParserDoc(
                        BookSource.BOOK_SRC_S3_SPLIT,
                        new ArrayList<String>(),
                        "",
                        "",
                        "dir.info",
                        "",
                        filters,
                        false,
                        "小道书轩"
                )
        );
        //笔趣阁3.0
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("手机站全新改版升级地址：https://m.biqusan.com，数据和书签与电脑站同步，无广告清新阅读！",""));
        parserMap.put(BookSource.BOOK_SRC_bqg3,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bqg3,
                        Arrays.asList(new String[]{
                                "https://www.biqusan.com",
                                "https://biqusan.com",
                        }),
                        "",
                        "/index.php?r=book/search",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "笔趣阁3"
                )
        );
        //笔趣阁
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("本书最新章节内容未完，更多精彩内容手机请扫描下方二维码下载app。小说更全更新更快。百万小说免费阅读。网上找不到的内涵小说这里都有哦！",""));
        filters.add(new StringKVDoc("章节错误,点此举报(免注册)我们会尽快处理.举报后请耐心等待,并刷新页面",""));
        filters.add(new StringKVDoc("请记住本书首发域名：biqiuge.com。笔趣阁手机版阅读网址：wap.biqiuge.com",""));
        filters.add(new StringKVDoc("https://www.biqiuge.com/book/$bookId$/$chapterId$.html",""));

        parserMap.put(BookSource.BOOK_SRC_bqg,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bqg,
                        Arrays.asList(new String[]{
                                "https://www.biqiuge.com",
                                "https://www.biqiuge.com",
                        }),
                        "https://so.biqusoso.com",
                        "/s.php?ie=gbk&siteid=biqiuge.com",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "笔趣阁"
                )
        );
        //笔趣读
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("收藏【笔趣读小说www.biqudu.cc】，无弹窗免费网络小说阅读网！",""));
        filters.add(new StringKVDoc("正文",""));
        filters.add(new StringKVDoc("一秒記住『趣÷阁♂趣÷读→』為您提供精彩小說閱讀。",""));
        filters.add(new StringKVDoc("手机用户请浏览M.BiquDU.Tv阅读，更优质的阅读体验。",""));
        parserMap.put(BookSource.BOOK_SRC_bqd,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bqd,
                        Arrays.asList(new String[]{
                                "https://www.biqudu.cc",
                        }),
                        "",
                        "/modules/article/search.php",
                        "",
                        "div[id=htmlContent]",
                        filters,
                        true,
                        "笔趣读"
                )
        );
        //顶点小说
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("https://www.23us.us/html$bookId$$chapterId$.html",""));
        filters.add(new StringKVDoc("天才一秒记住本站地址：www.23us.us。顶点小说网手机版阅读网址：m.23us.us",""));
        parserMap.put(BookSource.BOOK_SRC_dingd,
                new DataParserDoc(
                        BookSource.BOOK_SRC_dingd,
                        Arrays.asList(new String[]{
                                "https://www.23us.us",
                        }),
                        "",
                        "/s.php?ie=gbk",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "顶点小说"
                )
        );
        //天籁小说
        filters=new ArrayList<StringKVDoc>();
        parserMap.put(BookSource.BOOK_SRC_tl,
                new DataParserDoc(
                        BookSource.BOOK_SRC_tl,
                        Arrays.asList(new String[]{
                                "https://www.23txt.com",
                        }),
                        "",
                        "/search.php",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "天籁小说"
                )
        );
        //新笔趣阁
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("章节错误,点此举报(免注册)5分钟内会处理,",""));
        filters.add(new StringKVDoc(" 举报后请耐心等待,并刷新页面。",""));
        parserMap.put(BookSource.BOOK_SRC_xbqg,
                new DataParserDoc(
                        BookSource.BOOK_SRC_xbqg,
                        Arrays.asList(new String[]{
                                "https://www.xsbiquge.com",
                        }),
                        "",
                        "search.php",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "新笔趣阁"
                )
        );
        //新顶点小说
        filters=new ArrayList<StringKVDoc>();
        parserMap.put(BookSource.BOOK_SRC_xdingd,
                new DataParserDoc(
                        BookSource.BOOK_SRC_xdingd,
                        Arrays.asList(new String[]{
                                "https://www.xysxs.com",
                        }),
                        "",
                        "/search/result.html",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "新顶点小主"
                )
        );
        //笔趣下书
        filters=new ArrayList<StringKVDoc>();
        parserMap.put(BookSource.BOOK_SRC_bqxs,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bqxs,
                        Arrays.asList(new String[]{
                                "https://www.biquxiashu.com",
                        }),
                        "",
                        "/search.html?searchtype=novelname",
                        "",
                        "div[id=chaptercontent]",
                        filters,
                        true,
                        "笔趣下书"
                )
        );
        //米小说
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("收藏【小米小说www.xiaomixiaoshuo.com】，热门网络小说无弹窗免费阅读！",""));
        parserMap.put(BookSource.BOOK_SRC_xiaomi,
                new DataParserDoc(
                        BookSource.BOOK_SRC_xiaomi,
                        Arrays.asList(new String[]{
                                "https://www.xiaomixiaoshuo.com",
                        }),
                        "",
                        "/modules/article/search.php",
                        "",
                        "div[id=htmlContent]",
                        filters,
                        true,
                        "米小说"
                )
        );
        //笔下文学
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("因某些原因，今天突然出现大量用户无法打开网页访问本站，请各位书友牢记本站域名www.bxwxorg.com(笔下文学首字母+org点com，bxwxorg.com)找到回家的路！", ""));
        filters.add(new StringKVDoc("喜欢$bookName$请大家收藏：(www.bxwxorg.com)$bookName$笔下文学更新速度最快。", ""));
        parserMap.put(BookSource.BOOK_SRC_bxwx,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bxwx,
                        Arrays.asList(new String[]{
                                "https://www.bxwxorg.com",
                        }),
                        "",
                        "/search.html",
                        "",
                        "div[id=content]",
                        filters,
                        true,
                        "笔下文学"
                )
        );

        //笔趣读520
        filters=new ArrayList<StringKVDoc>();
        filters.add(new StringKVDoc("收藏【笔趣读小说www.biqudu520.com】，无弹窗免费网络小说阅读网！",""));
        filters.add(new StringKVDoc("正文",""));
        filters.add(new StringKVDoc("一秒記住『趣÷阁♂趣÷读→』為您提供精彩小說閱讀。",""));
        filters.add(new StringKVDoc("手机用户请浏览M.BiquDU.Tv阅读，更优质的阅读体验。",""));
        parserMap.put(BookSource.BOOK_SRC_bqd520,
                new DataParserDoc(
                        BookSource.BOOK_SRC_bqd520,
                        Arrays.asList(new String[]{
                                "https://www.biqudu520.com",
                        }),
                        "",
                        "/modules/article/search.php",
                        "",
                        "div[id=htmlContent]",
                        filters,
                        true,
                        "笔趣读"
                )
        );
    }

    /**
     * Delegates to the book's fetcher. An unknown source id throws FormatUnsupportedException from
     * getContentFetcher rather than returning false.
     */
    public static boolean checkBookMetaValided(BookData bookData)
            throws BookParamErrorException, FormatUnsupportedException {
        BaseBookContentFetcher fetcher = getContentFetcher(bookData.getSrcId());
        if (fetcher != null) {
            return fetcher.checkBookMetaDataValided(bookData);
        }
        return false;
    }

    /**
     * 将字符串按UTF-16LE写成二进制文件并存储
     *
     * @param str 待存储文本
     * @return 操作成功与否
     */
    public static boolean convertCacheFileFormat(String str, String txtName) {
        DataOutputStream osw = null;
        try {
            // Creates any missing parent directories before opening the stream. FileOutputStream
            // without append truncates an existing file.
            new File(txtName).getParentFile().mkdirs();
            osw = new DataOutputStream(new FileOutputStream(txtName));
            // Writes each UTF-16 code unit as two bytes, low byte first, with no byte-order mark,
            // so the file length is twice str.length(). For example, "A" (0x0041) becomes 0x41
            // 0x00.
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                osw.write((byte) (ch & 0xFF));
                osw.write((byte) ((ch >> 8) & 0xFF));
            }
            osw.flush();
            // Closing here and then nulling osw means the finally block skips a second close on
            // success, but still closes the stream if a write throws.
            osw.close();
            osw = null;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null str, is printed and reported as false rather than
            // thrown.
            return false;
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 搜索。
     */
    public static ListBookMsg doSearch(int srcId, String sk, String sType)
            throws FormatUnsupportedException, NetErrorTimeoutException, NetErrorServerBusyException {
        // An unregistered srcId throws FormatUnsupportedException here. A registered source whose
        // fetcher reports search as disabled gets an empty ListBookMsg instead of a network call.
        BaseBookContentFetcher fetcher = getContentFetcher(srcId);
        if (fetcher.searchEnabled()) {
            return fetcher.doSearch(sk, sType);
        }
        return new ListBookMsg();
    }

    public static int getBookType(String bookId) throws BookParamErrorException {
        // Accepts one or more digits, then "__", then at least one character of any kind,
        // including whitespace or newlines. For example, "12__abc" yields 12, while "12_abc",
        // "__abc" and "12__" fail the match.
        if (!TextUtils.isEmpty(bookId) && bookId.matches("\\d+__[\\s\\S]+")) {
            try {
                // Digits too many for an int, such as "99999999999__x", pass the regex but make
                // parseInt throw. The exception is swallowed, so control falls through to the
                // throw below.
                return Integer.parseInt(bookId.substring(0, bookId.indexOf("__")));
            } catch (Exception e) {
            }
        }
        // Null, empty, malformed and overflowing ids all end here.
        throw new BookParamErrorException(bookId);
    }

    /**
     * 下载一个章节。
     */
    public static void getChapterContentFromNetSync(BookData bookData, Chapter chapter)
            throws NetErrorTimeoutException, ChapterContentErrorException, BookOffLineException,
            DirectoryNotFoundException, FormatUnsupportedException, BookParamErrorException {
        //判断内部资源
        if (!hasChapterCached(bookData, chapter)) {
            // Before any network access, a chapter that ships with the app is copied into the
            // local cache, so the check below can then return early without a download.
            if (XApp.getInstance().hasBuiltInChapter(bookData, chapter)) {
                XApp.getInstance().copyAssetChapterContentToLocalCache(bookData, chapter);
            }
        }

        // Covers a chapter that was cached earlier and one just copied from the app's bundled
        // content.
        if (hasChapterCached(bookData, chapter)) {
            return;//已缓存 不再重复缓存
        }
        // getContentFetcher throws for an unknown source, so the null check below never skips the
        // download path for a registered source.
        BaseBookContentFetcher fetcher = getContentFetcher(bookData.getSrcId());
        if (fetcher != null) {
            fetcher.getChapterContentFromNetAndSaveSync(bookData, chapter);
            System.gc();
        }

        // The fetcher's call reports success only through the cache file, so a download that ends
        // without writing at least two bytes becomes ChapterContentErrorException.
        if (!hasChapterCached(bookData, chapter)) {
            throw new ChapterContentErrorException(chapter);
        }
    }

    /**
     * Fetches a chapter from an alternate source described by curSource (URL, XPath rule, and
     * regex replacement pair), but saves it through the fetcher of the book's own srcId, so the
     * file lands on the book's usual cache path.
     */
    public static void getChapterContentFromNetSyncBySource(BookContent3RdSource curSource, BookData bookData, Chapter chapter)
            throws NetErrorTimeoutException, BookOffLineException, BookParamErrorException, FormatUnsupportedException {
        String html;
        try {
            // Timeouts propagate as NetErrorTimeoutException. Only a not-found response is turned
            // into BookOffLineException below.
            html = NetWorkUtil.getNetString(curSource.Url);//实际网络取html内容的过程
        } catch (NetErrorResourceNotFoundException e) {
            e.printStackTrace();
            throw new BookOffLineException(bookData.srcId);
        }
        // HtmlCleaner turns possibly malformed HTML into a TagNode tree so that evaluateXPath can
        // run on it.
        HtmlCleaner hc = new HtmlCleaner();
        TagNode tn = hc.clean(html);
        // Starts as an empty array so that, if the XPath rule fails to evaluate, the loop adds
        // nothing and an empty string is passed to saveCache.
        Object[] arr = new Object[0];
        try {
            arr = tn.evaluateXPath(curSource.RegRule);
        } catch (XPatherException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                // For a matched element, only its direct text children are taken, each followed by
                // "\r\n". Text inside nested child tags is not collected.
                if (arr[i] instanceof TagNode) {
                    TagNode content = (TagNode) arr[i];
                    for (BaseToken bt : content.getAllChildren()) {
                        if (bt instanceof ContentNode) {
                            // Replacement is used as a regular expression, so any regex
                            // metacharacters in it are interpreted, and ReplaceValue may use group
                            // references.
                            sb.append(
                                    ((ContentNode) bt).getContent().replaceAll(curSource.Replacement, curSource.ReplaceValue));
                            sb.append("\r\n");
                        }
                    }
                } else if (arr[i] instanceof ContentNode) {
                    // A text node returned directly by the XPath rule is appended with no trailing
                    // line break.
                    ContentNode content = (ContentNode) arr[i];
                    sb.append(content.toString().replaceAll(curSource.Replacement, curSource.ReplaceValue));
                }
            }
        }
        // Converts leftover markup in the text. For example, "a<br>b&nbsp;</p>" becomes "a\nb\n":
        // "&nbsp;", "<p>" and "<br />" are removed, while "<br>" and "</p>" each become a newline.
        String txt = sb.toString()
                .replaceAll("&nbsp;", "")
                .replaceAll("<p>", "")
                .replaceAll("<br />", "")
                .replaceAll("<br>", "\n")
                .replaceAll("</p>", "\n");
        getContentFetcher(bookData.srcId).saveCache(bookData, chapter, txt);

        System.gc();
    }


    /**
     * Builds the cache file path for a chapter under PathUtil.CACHE_PATH, in a folder named after
     * the book's getDbIdSafty value. The file name depends on whether the source's fetcher shares
     * cache files across sources.
     */
    public static String getChapterLocalCachePath(BookData bookData, Chapter chapter) {
        // Stays null only when fetcher lookup throws, which selects the srcId-based fallback path
        // at the end.
        BaseBookContentFetcher fetcher = null;
        try {
            fetcher = getContentFetcher(bookData.getSrcId());
        } catch (BookParamErrorException e) {
            e.printStackTrace();
        } catch (FormatUnsupportedException e) {
            e.printStackTrace();
        }
        if(fetcher!=null) {
            // With cache exchange supported, the file is named after the chapter's database id
            // alone, with no source prefix, so chapters fetched from different sources for the
            // same book resolve to the same file.
            if (fetcher.isSupportExchangeSourceCache()) {
                String scId = chapter.getDbChapterId();
                return PathUtil.CACHE_PATH + "/" + bookData.getDbIdSafty() + "/" + PathUtil.formatStringForPath(scId);
            }

            // Otherwise the file name is "<fetcher type>_<formatted chapter id>", keeping chapters
            // from different sources of the same book apart.
            return PathUtil.CACHE_PATH + "/" + bookData.getDbIdSafty() + "/" + fetcher.getType() + "_" + PathUtil.formatStringForPath(chapter.getId());
        }
        // Fallback for a source id with no fetcher: the same pattern, with the raw srcId in place
        // of the fetcher type.
        return PathUtil.CACHE_PATH + "/" + bookData.getDbIdSafty() + "/" + bookData.getSrcId() + "_" + PathUtil.formatStringForPath(chapter.getId());

    }

    /**
     * Returns a new fetcher on every call, never a shared instance, so state set on one fetcher
     * does not carry over to the next call.
     */
    public static BaseBookContentFetcher getContentFetcher(int type)
            throws FormatUnsupportedException {
        BaseBookContentFetcher fetcher = null;
        Class<? extends BaseBookContentFetcher> clazz = parserClazzes.get(type);
        if (clazz != null) {
            try {
                // Instantiation errors are only printed. Fetcher then stays null and the method
                // ends in FormatUnsupportedException.
                fetcher = clazz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            // The settings doc must be passed through init before the fetcher is returned. A class
            // registered without a matching doc is treated the same as an unknown type.
            DataParserDoc parser = parserMap.get(type);
            if (parser != null && fetcher != null) {
                fetcher.init(parser);
                return fetcher;
            }
        }

        throw new FormatUnsupportedException(type);
    }

    /**
     * Picks the fetcher from the id's numeric prefix. A malformed id throws
     * BookParamErrorException, and an unregistered prefix throws FormatUnsupportedException.
     */
    public static BookData getServerBook(String bookId)
            throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException,
            BookOffLineException {
        BaseBookContentFetcher fetcher = getContentFetcher(bookId);
        if (fetcher != null) {
            return fetcher.getBook(bookId);
        }
        return null;
    }

    public static boolean hasChapterCached(BookData bookData, Chapter chapter) {
        File file = new File(getChapterLocalCachePath(bookData, chapter));
        // Requires more than one byte, so an empty or one-byte file counts as not cached and the
        // chapter will be fetched again.
        if (file.exists() && file.length() > 1) {
            return true;
        }
        return false;
    }


    /**
     * Resolves a fetcher from a book id of the form "<srcId>__<rest>". For example, "7__xyz" gives
     * the fetcher registered under source 7.
     */
    public static BaseBookContentFetcher getContentFetcher(String bookId)
            throws BookParamErrorException, FormatUnsupportedException {
        int type = getBookType(bookId);
        if (type < 0) {
            throw new BookParamErrorException(bookId);
        }

        return getContentFetcher(type);
    }
}
