// Stand-in for the third-party novel sites: the biquge-style sites 笔趣阁3 (BQG3), 笔趣阁 (BQG),
// 顶点小说 (DingD), 天籁小说 (TL), 新笔趣阁 (XBQG), 新顶点小说 (XDingD) and 笔趣下书 (BQXS), built
// from the shared books. Each serves a book page that carries the whole directory.
package stub.server.sites;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import stub.server.sites.Books.Book;

final class BiqugeSites {
    private BiqugeSites() {
    }

    /** Registers the book page and the chapter pages (text in the element opened by open). */
    static void pages(Site s, Book b, String book, IntFunction<String> chapter, String open, Supplier<String> info) {
        s.on(book, info);
        for (int k = 1; k <= b.chapters.size(); k++) {
            int kk = k;
            s.on(chapter.apply(k), () -> s.doc(b.ch(kk).name + "_" + b.title, "", "<div class=\"bookname\"><h1>" + Site.h(b.ch(kk).name)
                    + "</h1></div>\n" + open + "\n" + s.text(b, kk) + "</div>\n" + Site.nav(b, kk, chapter, book)));
        }
    }

    static String links(Site s, Book b, Function<Book, String> href) {
        StringBuilder sb = new StringBuilder();
        for (Book o : s.others(b)) sb.append("<a href=\"").append(href.apply(o)).append("\">").append(Site.h(o.title)).append("</a> ");
        return sb.toString();
    }

    /** 笔趣阁3.0: /g_id/ books with relative chapter links; a search with one hit answers with the book page. */
    static final class BQG3 extends Site {
        BQG3() {
            super("UTF-8", true, "https://www.biqusan.com", "www.biqusan.com", "biqusan.com");
            searchPath = "/index.php";
            kwParam = "key";
            pageSize = 2;
        }

        @Override
        String ad(Book b, int k) {
            return "手机站全新改版升级地址：https://m.biqusan.com，数据和书签与电脑站同步，无广告清新阅读！";
        }

        String book(Book b) {
            return "/" + grp(b) + "_" + bid(b) + "/";
        }

        String info(Book b) {
            int n = b.chapters.size();
            return doc(b.title + "最新章节列表", og(b, base + book(b), "yyyy-MM-dd HH:mm:ss"),
                    "<div class=\"con_top\"><a href=\"/\">笔趣阁</a> &gt; <a href=\"/sort/\">" + h(b.category) + "</a> &gt; " + h(b.title)
                            + "</div>\n<div id=\"maininfo\"><div id=\"info\"><h1>" + h(b.title) + "</h1>\n<p>作&nbsp;&nbsp;&nbsp;&nbsp;者："
                            + h(b.author) + "</p>\n<p>状&nbsp;&nbsp;&nbsp;&nbsp;态：" + b.status + "</p>\n<p>最后更新："
                            + date(b, "yyyy-MM-dd HH:mm:ss") + "</p>\n<p>最新章节：<a href=\"" + cid(b, n) + ".html\">" + latestName(b)
                            + "</a></p></div>\n<div id=\"intro\"><p>" + h(b.intro) + "</p></div></div>\n<div id=\"fmimg\"><img alt=\""
                            + h(b.title) + "\" src=\"" + cover(b) + "\"/></div>\n<div class=\"box_con\"><div id=\"list\"><dl>\n<dt>《"
                            + h(b.title) + "》正文</dt>\n" + dds(b, k -> cid(b, k) + ".html", false) + "</dl></div></div>\n"
                            + "<div id=\"listtj\">推荐阅读：" + links(this, b, o -> book(o)) + "</div>");
        }

        @Override
        void routes(Book b) {
            pages(this, b, book(b), k -> book(b) + cid(b, k) + ".html", "<div id=\"content\">", () -> info(b));
        }

        @Override
        String search(Query q) {
            if (q.all.size() == 1) return info(q.all.get(0));
            StringBuilder sb = new StringBuilder("<div id=\"hotcontent\"><div class=\"ll\">\n");
            for (Book b : q.hits)
                sb.append("<div class=\"item\"><div class=\"image\"><a href=\"").append(base).append(book(b)).append("\"><img src=\"")
                        .append(cover(b)).append("\" alt=\"").append(h(b.title)).append("\"/></a></div>\n<dl><dt><span>").append(h(b.author))
                        .append("</span><a href=\"").append(book(b)).append("\">").append(h(b.title)).append("</a></dt><dd>").append(h(b.intro))
                        .append("</dd></dl></div>\n");
            return doc("搜索结果_笔趣阁", "", sb.append("</div></div>").toString());
        }
    }

    /** 笔趣阁 (GBK, charset only in the meta tag): search on so.biqusoso.com, books under /book/id/. */
    static final class BQG extends Site {
        BQG() {
            super("GBK", false, "https://www.biqiuge.com", "www.biqiuge.com", "biqiuge.com", "so.biqusoso.com");
            searchPath = "/s.php";
            kwParam = "q";
        }

        @Override
        String ad(Book b, int k) {
            return "请记住本书首发域名：biqiuge.com。笔趣阁手机版阅读网址：wap.biqiuge.com " + base + "/book/" + bid(b) + "/" + cid(b, k) + ".html";
        }

        @Override
        void routes(Book b) {
            String book = "/book/" + bid(b) + "/";
            IntFunction<String> ch = k -> book + cid(b, k) + ".html";
            pages(this, b, book, ch, "<div id=\"content\" class=\"showtxt\">", () -> doc(b.title + "最新章节", "",
                    "<div class=\"book\"><div class=\"info\">\n<div class=\"cover\"><img src=\"" + base + cover(b) + "\"/></div>\n<h2>"
                            + h(b.title) + "</h2>\n<div class=\"small\"><span>作者：" + h(b.author) + "</span><span>分类：" + h(b.category)
                            + "</span><span>状态：" + b.status + "</span><span>字数：" + b.words() + "</span><span>更新时间："
                            + date(b, "yyyy-MM-dd HH:mm:ss") + "</span><span class=\"last\">最新章节：<a href=\"" + ch.apply(b.chapters.size())
                            + "\">" + latestName(b) + "</a></span></div>\n<div class=\"intro\"><span>简介：</span>" + h(b.intro)
                            + "</div>\n</div></div>\n<div class=\"listmain\"><dl>\n" + dds(b, ch, true) + "</dl></div>\n"
                            + "<div class=\"link\"><span>推荐阅读：" + links(this, b, o -> "/book/" + bid(o) + "/") + "</span></div>"));
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div class=\"search-list\"><ul>\n<li><span class=\"s1\"><b>序号</b></span>"
                    + "<span class=\"s2\"><b>作品名称</b></span><span class=\"s4\"><b>作者</b></span></li>\n");
            int i = 1;
            for (Book b : q.hits)
                sb.append("<li><span class=\"s1\">").append(i++).append("</span><span class=\"s2\"><a href=\"").append(base).append("/book/")
                        .append(bid(b)).append("\" target=\"_blank\">").append(h(b.title)).append("</a></span><span class=\"s4\">")
                        .append(h(b.author)).append("</span></li>\n");
            return doc("搜索结果", "", sb.append("</ul></div>").toString());
        }
    }

    /** The so_list bookcase search page of 顶点小说 and 笔趣下书. */
    static String bookcase(Site s, Site.Query q, Function<Book, String> book, BiFunction<Book, Integer, String> chapter) {
        StringBuilder sb = new StringBuilder("<div class=\"so_list bookcase\">\n");
        for (Book b : q.hits)
            sb.append("<div class=\"bookbox\"><div class=\"p10\"><div class=\"bookimg\"><a href=\"").append(book.apply(b)).append("\"><img src=\"")
                    .append(s.cover(b)).append("\"/></a></div>\n<div class=\"bookinfo\"><h4 class=\"bookname\"><a href=\"").append(s.base)
                    .append(book.apply(b)).append("\">").append(Site.h(b.title)).append("</a></h4><div class=\"author\">作者：")
                    .append(Site.h(b.author)).append("</div><div class=\"cat\">分类：").append(Site.h(b.category))
                    .append("</div><div class=\"update\"><span>最新章节：</span><a href=\"").append(chapter.apply(b, b.chapters.size()))
                    .append("\">").append(Site.latestName(b)).append("</a></div><p>").append(Site.h(b.intro)).append("</p></div></div></div>\n");
        return s.doc("搜索结果", "", sb.append("</div>").toString());
    }

    /** 顶点小说 (GBK): books under /html/group/id/. */
    static final class DingD extends Site {
        DingD() {
            super("GBK", true, "https://www.23us.us", "www.23us.us", "23us.us", "m.23us.us");
            searchPath = "/s.php";
            kwParam = "q";
        }

        String book(Book b) {
            return "/html/" + grp(b) + "/" + bid(b) + "/";
        }

        String chapter(Book b, int k) {
            return book(b) + cid(b, k) + ".html";
        }

        @Override
        String ad(Book b, int k) {
            return "天才一秒记住本站地址：www.23us.us。顶点小说网手机版阅读网址：m.23us.us " + base + chapter(b, k);
        }

        @Override
        void routes(Book b) {
            pages(this, b, book(b), k -> chapter(b, k), "<div id=\"content\">", () -> doc(b.title, og(b, base + book(b), "yyyy-MM-dd HH:mm:ss"),
                    "<div id=\"maininfo\"><div id=\"info\"><h1>" + h(b.title) + "</h1><p>作者：" + h(b.author) + "</p></div>\n<div id=\"intro\">"
                            + h(b.intro) + "</div></div>\n<div class=\"listmain\"><dl>\n" + dds(b, k -> chapter(b, k), true)
                            + "</dl></div>\n<div class=\"link\">" + links(this, b, this::book) + "</div>"));
        }

        @Override
        String search(Query q) {
            return bookcase(this, q, this::book, this::chapter);
        }
    }

    /** 笔趣下书: books under /id/, chapter text in div#chaptercontent. */
    static final class BQXS extends Site {
        BQXS() {
            super("UTF-8", true, "https://www.biquxiashu.com", "www.biquxiashu.com", "biquxiashu.com");
            searchPath = "/search.html";
            kwParam = "searchkey";
        }

        String book(Book b) {
            return "/" + bid(b) + "/";
        }

        String chapter(Book b, int k) {
            return book(b) + cid(b, k) + ".html";
        }

        @Override
        void routes(Book b) {
            pages(this, b, book(b), k -> chapter(b, k), "<div id=\"chaptercontent\">", () -> doc(b.title, og(b, base + book(b), "yyyy-MM-dd HH:mm:ss"),
                    "<div class=\"book\"><div class=\"info\"><div class=\"cover\"><img src=\"" + cover(b) + "\"/></div><h2>" + h(b.title)
                            + "</h2><div class=\"intro\">简介：" + h(b.intro) + "</div></div></div>\n<div class=\"listmain\"><dl>\n"
                            + dds(b, k -> chapter(b, k), true) + "</dl></div>\n<div class=\"link\">" + links(this, b, this::book) + "</div>"));
        }

        @Override
        String search(Query q) {
            return bookcase(this, q, this::book, this::chapter);
        }
    }

    /** 天籁小说 (books under /files/article/html/group/id/) and 新笔趣阁 (books under /group_id/): result-list search with paging. */
    static class TL extends Site {
        private final boolean article;

        TL() {
            this(true, "https://www.23txt.com", "www.23txt.com", "23txt.com");
        }

        TL(boolean article, String base, String... hosts) {
            super("UTF-8", true, base, hosts);
            this.article = article;
            searchPath = "/search.php";
            kwParam = "keyword";
            pageSize = 2;
        }

        String book(Book b) {
            return article ? "/files/article/html/" + grp(b) + "/" + bid(b) + "/" : "/" + grp(b) + "_" + bid(b) + "/";
        }

        String chapter(Book b, int k) {
            return book(b) + cid(b, k) + ".html";
        }

        @Override
        void routes(Book b) {
            pages(this, b, book(b), k -> chapter(b, k), "<div id=\"content\">", () -> doc(b.title, og(b, base + book(b), "yyyy-MM-dd HH:mm:ss"),
                    "<div id=\"maininfo\"><div id=\"info\"><h1>" + h(b.title) + "</h1><p>作&nbsp;&nbsp;者：" + h(b.author)
                            + "</p></div>\n<div id=\"intro\"><p>" + h(b.intro) + "</p></div></div>\n<div id=\"fmimg\"><img src=\"" + cover(b)
                            + "\"/></div>\n<div class=\"box_con\"><div id=\"list\"><dl>\n" + dds(b, k -> chapter(b, k), true)
                            + "</dl></div></div>\n<div id=\"listtj\">" + links(this, b, o -> base + book(o)) + "</div>"));
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div class=\"result-list\">\n");
            for (Book b : q.hits)
                sb.append("<div class=\"result-item result-game-item\">\n<div class=\"result-game-item-pic\"><a cpos=\"img\" href=\"")
                        .append(book(b)).append("\"><img class=\"result-game-item-pic-link-img\" src=\"").append(cover(b))
                        .append("\"/></a></div>\n<div class=\"result-game-item-detail\"><h3><a cpos=\"title\" href=\"").append(base).append(book(b))
                        .append("\" title=\"").append(h(b.title)).append("\" class=\"result-game-item-title-link\">").append(h(b.title))
                        .append("</a></h3>\n<p class=\"result-game-item-desc\">").append(h(b.intro)).append("</p>\n<div class=\"result-game-item-info\">")
                        .append("<p class=\"result-game-item-info-tag\">作者：").append(h(b.author)).append("</p><p class=\"result-game-item-info-tag\">类型：")
                        .append(h(b.category)).append("</p><p class=\"result-game-item-info-tag\">更新时间：").append(date(b, "yyyy-MM-dd"))
                        .append("</p><p class=\"result-game-item-info-tag\">最新章节：<a cpos=\"newchapter\" href=\"").append(base)
                        .append(chapter(b, b.chapters.size())).append("\">").append(latestName(b)).append("</a></p></div></div>\n</div>\n");
            sb.append("</div>\n<div class=\"search-result-page\"><div class=\"search-result-page-main\">");
            if (q.more)
                sb.append("<a href=\"").append(searchPath).append("?keyword=").append(enc(q.kw)).append("&amp;page=").append(q.page + 1)
                        .append("\">下一页</a>");
            return doc("搜索结果", "", sb.append("</div></div>").toString());
        }
    }

    static final class XBQG extends TL {
        XBQG() {
            super(false, "https://www.xsbiquge.com", "www.xsbiquge.com", "xsbiquge.com");
        }

        @Override
        String ad(Book b, int k) {
            return "章节错误,点此举报(免注册)5分钟内会处理, 举报后请耐心等待,并刷新页面。";
        }
    }

    /** 新顶点小说: books under /id/, span-table search. */
    static final class XDingD extends Site {
        XDingD() {
            super("UTF-8", true, "https://www.xysxs.com", "www.xysxs.com", "xysxs.com");
            searchPath = "/search/result.html";
            kwParam = "searchkey";
        }

        String book(Book b) {
            return "/" + bid(b) + "/";
        }

        @Override
        void routes(Book b) {
            pages(this, b, book(b), k -> book(b) + cid(b, k) + ".html", "<div id=\"content\">", () -> doc(b.title, og(b, base + book(b), "yyyy-MM-dd HH:mm:ss"),
                    "<div id=\"maininfo\"><div id=\"info\"><h1>" + h(b.title) + "</h1></div>\n<div id=\"intro\"><p>" + h(b.intro)
                            + "</p></div></div>\n<div class=\"box_con\"><div id=\"list\"><dl>\n" + dds(b, k -> book(b) + cid(b, k) + ".html", true)
                            + "</dl></div></div>\n<div id=\"listtj\">" + links(this, b, this::book) + "</div>"));
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div class=\"search-list\"><h2>搜索结果</h2><ul>\n<li><span class=\"s1\">作品分类</span>"
                    + "<span class=\"s2\">作品名称</span><span class=\"s3\">最新章节</span><span class=\"s4\">字数</span><span class=\"s4\">作者</span>"
                    + "<span class=\"s5\">更新</span><span class=\"s6\">状态</span></li>\n");
            for (Book b : q.hits)
                sb.append("<li><span class=\"s1\">").append(h(b.category)).append("</span><span class=\"s2\"><a href=\"").append(base).append(book(b))
                        .append("\">").append(h(b.title)).append("</a></span><span class=\"s3\"><a href=\"").append(book(b))
                        .append(cid(b, b.chapters.size())).append(".html\">").append(latestName(b)).append("</a></span><span class=\"s4\">")
                        .append(b.words()).append("字</span><span class=\"s4\">").append(h(b.author)).append("</span><span class=\"s5\">")
                        .append(date(b, "MM-dd HH:mm")).append("</span><span class=\"s6\">").append(b.status).append("</span></li>\n");
            return doc("搜索结果", "", sb.append("</ul></div>").toString());
        }
    }
}
