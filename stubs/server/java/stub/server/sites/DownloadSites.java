// Stand-in for the third-party novel sites: the download-style sites 笔仙阁 (BXG), JJ言情文学 (JJ),
// 耽美小说 (BLNovel) and 求书网 (XQiushu), built from the shared books.
package stub.server.sites;

import java.util.function.Supplier;

import stub.server.sites.Books.Book;

final class DownloadSites {
    private DownloadSites() {
    }

    /** 笔仙阁 (GBK): form search, book page holding the whole catalog. */
    static final class BXG extends Site {
        BXG() {
            super("GBK", true, "http://www.bixiange.cc", "www.bixiange.cc", "bixiange.cc");
            searchPath = "/e/search/index.php";
            kwParam = "keyboard";
            pageSize = 2;
        }

        String book(Book b) {
            return "/wx/" + bid(b) + "/";
        }

        @Override
        void routes(Book b) {
            String dir = book(b);
            Supplier<String> info = () -> {
                StringBuilder sb = new StringBuilder("<div class=\"info-left\"><div class=\"cover\"><img src=\"" + cover(b) + "\" alt=\""
                        + h(b.title) + "\"/></div></div>\n<div class=\"info-right\"><h1>" + h(b.title) + "</h1>\n<div class=\"desc\">"
                        + "<div class=\"descTip\"><span>分类：" + h(b.category) + "</span><span>大小：" + size(b) + "</span><span>作者："
                        + h(b.author) + "</span><span>时间：" + date(b, "yyyy-MM-dd") + "</span></div>\n<div class=\"descInfo\">"
                        + h(b.intro) + "</div></div></div>\n<div class=\"catalog\"><h2>章节目录</h2><ul class=\"clearfix\">\n");
                for (int k = 1; k <= b.chapters.size(); k++)
                    sb.append("<li><a href=\"").append(dir).append(cid(b, k)).append(".html\">").append(h(b.ch(k).name)).append("</a></li>\n");
                sb.append("</ul></div>\n<div class=\"recommend\"><ul>\n");
                for (Book o : others(b))
                    sb.append("<li><a href=\"").append(base).append(book(o)).append("\">").append(h(o.title)).append("</a></li>\n");
                return doc(b.title, "", sb.append("</ul></div>").toString());
            };
            on(dir, info);
            on(dir.substring(0, dir.length() - 1), info);
            for (int k = 1; k <= b.chapters.size(); k++) {
                int kk = k;
                on(dir + cid(b, k) + ".html", () -> doc(b.ch(kk).name, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div id=\"mycontent\">\n"
                        + text(b, kk) + "</div>\n" + nav(b, kk, i -> dir + cid(b, i) + ".html", dir)));
            }
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div class=\"list\"><ul>\n");
            for (Book b : q.hits)
                sb.append("<li><div class=\"cover\"><a href=\"").append(book(b)).append("\"><img src=\"").append(cover(b))
                        .append("\"/></a></div>\n<div class=\"title\"><strong><a href=\"").append(base).append(book(b)).append("\">")
                        .append(h(b.title)).append("</a></strong></div>\n<div class=\"tips\"><span>作者：").append(h(b.author))
                        .append("</span><span>大小：").append(size(b)).append("</span><span>时间：").append(date(b, "yyyy-MM-dd"))
                        .append("</span></div>\n<div class=\"descript\">").append(h(b.intro)).append("</div></li>\n");
            sb.append("</ul></div>\n<div class=\"page\"><a title=\"总数\">总数&nbsp;<b>").append(q.all.size()).append("</b></a>");
            if (q.more)
                sb.append(" <a href=\"").append(searchPath).append("?keyboard=").append(enc(q.kw)).append("&amp;page=")
                        .append(q.page + 1).append("\">下一页</a>");
            return doc("搜索结果", "", sb.append("</div>").toString());
        }
    }

    /** JJ言情文学: form search, a /txt/ info page, and the text read page by page (/book/id/N.html, 尾页 link). */
    static final class JJ extends Site {
        JJ() {
            super("UTF-8", true, "https://www.jjxsw.la", "www.jjxsw.la", "jjxsw.la", "www.jjxsw.com", "jjxsw.com");
            searchPath = "/e/search/index_ys.php";
            kwParam = "keyboard";
            pageSize = 2;
        }

        @Override
        void routes(Book b) {
            String read = "/book/" + bid(b) + "/";
            int n = b.chapters.size();
            on("/txt/" + bid(b) + ".htm", () -> {
                StringBuilder sb = new StringBuilder("<div class=\"container\">\n<div class=\"downInfoRowL\"><span class=\"img\"><img src=\""
                        + base + cover(b) + "\" alt=\"《" + h(b.title) + "》\"/></span>\n<ul>\n<li class=\"zuozhe\">作者：<a href=\"/author/"
                        + enc(b.author) + "\">" + h(b.author) + "</a></li>\n<li>书籍分类：" + h(b.category) + "</li>\n<li>书籍大小："
                        + size(b) + "</li>\n<li>书籍语言：简体中文</li>\n<li>授权方式：免费</li>\n<li>连载状态：" + b.status
                        + "</li>\n<li>总字数：" + b.words() + "</li>\n<li>最后更新：" + date(b, "yyyy-MM-dd") + "</li>\n</ul></div>\n"
                        + "<ul class=\"downButton\"><li class=\"yuedu\"><a href=\"" + read + "1.html\">在线阅读</a></li></ul>\n"
                        + "<div id=\"mainSoftIntro\"><p>" + h(b.intro) + "</p></div>\n<div class=\"tuiPic\"><ul>\n");
                for (Book o : others(b))
                    sb.append("<li><a href=\"/txt/").append(bid(o)).append(".htm\" title=\"").append(h(o.title)).append("\"><img src=\"")
                            .append(base).append(cover(o)).append("\"/></a></li>\n");
                return doc(b.title, "", sb.append("</ul></div>\n</div>").toString());
            });
            for (int k = 1; k <= n; k++) {
                int kk = k;
                on(read + k + ".html", () -> doc(b.title + " 第" + kk + "页", "", "<div class=\"container\">\n<h1>" + h(b.title)
                        + "</h1>\n<div id=\"view_content_txt\">\n<p>" + h(b.ch(kk).name) + "</p>\n" + paras(b, kk) + "</div>\n"
                        + "<div class=\"view_page\"><a href=\"" + read + "1.html\">首页</a><a href=\"" + read + Math.max(1, kk - 1)
                        + ".html\">上一页</a><a href=\"" + read + Math.min(n, kk + 1) + ".html\">下一页</a><a href=\"" + read + n
                        + ".html\">尾页</a></div>\n</div>"));
            }
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div class=\"container\">\n<h1><span>搜索</span><span>").append(h(q.kw))
                    .append("</span>相关记录约有<span>").append(q.all.size()).append("</span>条</h1>\n");
            for (Book b : q.hits)
                sb.append("<div class=\"searchTopic\"><a href=\"/txt/").append(bid(b)).append(".htm\">").append(h(b.title))
                        .append("</a> 作者：").append(h(b.author)).append("</div>\n<div class=\"searchInfo\">").append(h(b.intro))
                        .append("</div>\n<div class=\"searchTag\"><a href=\"/\">首页</a> &gt; <a href=\"/sort/\">").append(h(b.category))
                        .append("</a> <span class=\"oldDate\">").append(date(b, "yyyy-MM-dd")).append("</span></div>\n");
            if (q.more)
                sb.append("<div class=\"page\"><a href=\"").append(searchPath).append("?keyboard=").append(enc(q.kw))
                        .append("&amp;page=").append(q.page + 1).append("\">下一页</a></div>\n");
            return doc("搜索结果", "", sb.append("</div>").toString());
        }
    }

    /** 耽美小说: no search; a book page with the catalog in td.ccss cells, chapters relative to it. */
    static final class BLNovel extends Site {
        BLNovel() {
            super("UTF-8", true, "http://www.196105.com", "www.196105.com");
        }

        @Override
        String ad(Book b, int k) {
            return "更多原创耽美小说尽在耽美中文网";
        }

        @Override
        void routes(Book b) {
            String dir = "/book/" + bid(b) + "/";
            Supplier<String> info = () -> {
                StringBuilder sb = new StringBuilder("<div class=\"mulus\"><h1>" + h(b.title) + "</h1><div class=\"ycimg\"><img src=\""
                        + cover(b) + "\"/></div></div>\n<div class=\"art_intro\">作品简介：" + h(b.intro) + "</div>\n<div class=\"art_info\">"
                        + "<span>" + h(b.author) + "</span><span>" + b.words() + "</span></div>\n<div class=\"art_info\"><span>" + b.status
                        + "</span><span>" + date(b, "yyyy-MM-dd") + "</span></div>\n<table>\n");
                int n = b.chapters.size();
                for (int k = 1; k <= (n + 2) / 3 * 3; k++) {
                    if (k % 3 == 1) sb.append("<tr>");
                    sb.append(k > n ? "<td class=\"ccss\">&nbsp;</td>" : "<td class=\"ccss\"><a href=\"" + cid(b, k) + ".html\">"
                            + h(b.ch(k).name) + "</a></td>");
                    if (k % 3 == 0) sb.append("</tr>\n");
                }
                return doc(b.title, "", sb.append("</table>").toString());
            };
            on(dir, info);
            on(dir.substring(0, dir.length() - 1), info);
            for (int k = 1; k <= b.chapters.size(); k++) {
                int kk = k;
                on(dir + cid(b, k) + ".html", () -> doc(b.ch(kk).name, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div id=\"content\">\n"
                        + text(b, kk) + "</div>\n" + nav(b, kk, i -> cid(b, i) + ".html", dir)));
            }
        }

        @Override
        String search(Query q) {
            return null;
        }
    }

    /** 求书网: form search, /t/id/ book page with a latest and a full chapter list, chapters relative to it. */
    static final class XQiushu extends Site {
        XQiushu() {
            super("UTF-8", true, "http://www.xqiushu.com", "www.xqiushu.com");
            searchPath = "/search.php";
            kwParam = "searchkey";
        }

        @Override
        String ad(Book b, int k) {
            return "最新网址：www.xqiushu.com";
        }

        @Override
        void routes(Book b) {
            String dir = "/t/" + bid(b) + "/";
            int n = b.chapters.size();
            on(dir, () -> {
                StringBuilder sb = new StringBuilder("<div class=\"nowplace\"><a href=\"/\">首页</a> &gt; <a href=\"/sort/\">" + h(b.category)
                        + "</a> &gt; " + h(b.title) + " <span id=\"view_new\">小说更新时间:" + date(b, "yyyy-MM-dd HH:mm:ss")
                        + "</span></div>\n<div class=\"book_cover\"><img src=\"" + base + cover(b) + "\"/></div>\n<div class=\"xiaoshuo\">"
                        + "<div class=\"title\"><h1>" + h(b.title) + "</h1><span class=\"author\">文/" + h(b.author) + "</span></div></div>\n"
                        + "<div class=\"intro\"><p>内容简介：</p><p>" + h(b.intro) + "</p></div>\n<div class=\"book_con_list\"><h2>最新章节</h2><ul>\n");
                for (int k = n; k > Math.max(0, n - 3); k--) li(sb, b, k);
                sb.append("</ul></div>\n<div class=\"book_con_list\"><h2>章节列表</h2><ul>\n");
                for (int k = 1; k <= n; k++) li(sb, b, k);
                sb.append("</ul></div>\n<div class=\"book_lj\">");
                for (Book o : others(b)) sb.append("<a href=\"/t/").append(bid(o)).append("/\">").append(h(o.title)).append("</a> ");
                return doc(b.title, "", sb.append("</div>").toString());
            });
            for (int k = 1; k <= n; k++) {
                int kk = k;
                on(dir + cid(b, k) + ".html", () -> doc(b.ch(kk).name, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div class=\"book_content\">\n"
                        + text(b, kk) + "</div>\n" + nav(b, kk, i -> cid(b, i) + ".html", dir)));
            }
        }

        private static void li(StringBuilder sb, Book b, int k) {
            sb.append("<li><a href=\"").append(cid(b, k)).append(".html\">").append(h(b.ch(k).name)).append("</a></li>\n");
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<ul class=\"read_list\">\n");
            for (Book b : q.hits)
                sb.append("<li><div class=\"pic\"><a href=\"/t/").append(bid(b)).append("/\"><img src=\"").append(cover(b))
                        .append("\"/></a></div>\n<dl><dd class=\"w1\"><span class=\"t1\"><a href=\"").append(base).append("/t/").append(bid(b))
                        .append("/\">《").append(h(b.title)).append("》</a></span><span class=\"t2\">作者：").append(h(b.author))
                        .append(" 更新时间：").append(date(b, "yy-MM-dd")).append("</span><span class=\"t3\">").append(h(b.intro))
                        .append("</span><span class=\"t4\">最新章节：<a href=\"").append(base).append("/t/").append(bid(b)).append("/")
                        .append(cid(b, b.chapters.size())).append(".html\">").append(latestName(b)).append("</a></span></dd></dl></li>\n");
            return doc("搜索结果", "", sb.append("</ul>").toString());
        }
    }
}
