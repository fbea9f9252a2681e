// Stand-in for the third-party novel sites: the mobile-style sites 读一读 (Du1Du), E文学 (EWenxue)
// and 新趣阁 (XQuGe), built from the shared books.
package stub.server.sites;

import stub.server.sites.Books.Book;

final class MobileSites {
    private MobileSites() {
    }

    /** 读一读: search, book page and chapters on m.du1du.org, the directory (mulu.htm) on duyidu.net. */
    static final class Du1Du extends Site {
        Du1Du() {
            super("UTF-8", true, "http://m.du1du.org", "m.du1du.org", "m.duyidu.net", "duyidu.net");
            searchPath = "/search.htm";
            kwParam = "keyword";
            pageSize = 2;
        }

        String chapter(Book b, int k) {
            return "/" + bid(b) + "/" + cid(b, k) + ".htm";
        }

        @Override
        void routes(Book b) {
            String dir = "/" + bid(b) + "/";
            on(dir, () -> {
                StringBuilder sb = new StringBuilder("<div class=\"novel-cover\">\n<img src=\"" + base + cover(b) + "\"/>\n")
                        .append("<p><span class=\"space\">").append(h(b.title)).append("</span></p>\n<p>作者：").append(h(b.author))
                        .append("</p>\n<p>分类：").append(h(b.category)).append("</p>\n<p>状态：").append(b.status)
                        .append("</p>\n<p>最新章节：<a href=\"").append(base).append(chapter(b, b.chapters.size())).append("\">")
                        .append(latestName(b)).append("</a></p>\n</div>\n<div class=\"novel-desc\">\n<p class=\"summary\">简介：")
                        .append(h(b.intro.substring(0, Math.min(20, b.intro.length())))).append("…[展开]</p>\n")
                        .append("<p class=\"summary\" style=\"display:none\">简介：").append(h(b.intro)).append("[收起]</p>\n</div>\n")
                        .append("<a href=\"http://duyidu.net").append(dir).append("mulu.htm\">查看目录</a>\n<h3>同类推荐</h3>\n");
                for (Book o : others(b))
                    sb.append("<div class=\"module-body media-list\"><div class=\"media-img\"><img src=\"").append(base).append(cover(o))
                            .append("\"/></div><div class=\"media-body\"><div class=\"title\"><a href=\"").append(base).append("/")
                            .append(bid(o)).append("/\">").append(h(o.title)).append("</a></div><div class=\"b-info\">")
                            .append(h(o.author)).append(" ").append(h(o.category)).append("</div><p class=\"summary\">")
                            .append(h(o.intro)).append("</p></div></div>\n");
                return doc(b.title, "", sb.toString());
            });
            on(dir + "mulu.htm", () -> {
                StringBuilder sb = new StringBuilder("<h1>").append(h(b.title)).append("</h1>\n<ul id=\"chapters-list\">\n<li class=\"volumn\">正文卷</li>\n");
                for (int k = 1; k <= b.chapters.size(); k++)
                    sb.append("<li><a href=\"http://m.duyidu.net").append(chapter(b, k)).append("\">").append(h(b.ch(k).name)).append("</a></li>\n");
                return doc(b.title + "目录", "", sb.append("</ul>").toString());
            });
            for (int k = 1; k <= b.chapters.size(); k++) {
                int kk = k;
                on(chapter(b, k), () -> doc(b.ch(kk).name, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div id=\"cContent\">\n"
                        + paras(b, kk) + "</div>\n" + nav(b, kk, i -> chapter(b, i), "http://duyidu.net" + dir + "mulu.htm")));
            }
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<section class=\"search_result mod_tab\">\n<div class=\"hd\">搜索“")
                    .append(h(q.kw)).append("”，找到").append(q.all.size()).append("本</div>\n<ul class=\"book_textList2 bd\">\n");
            for (Book b : q.hits)
                sb.append("<li><i>").append(h(b.category)).append("</i><a href=\"").append(base).append("/").append(bid(b))
                        .append("/\">").append(h(b.title)).append("</a>　/　").append(h(b.author)).append("　<a href=\"")
                        .append(base).append(chapter(b, b.chapters.size())).append("\">").append(latestName(b))
                        .append("</a><span class=\"time\">").append(date(b, "MM-dd HH:mm")).append("</span></li>\n");
            sb.append("</ul>\n");
            if (q.more)
                sb.append("<a class=\"next\" href=\"").append(base).append("/search.htm?keyword=").append(enc(q.kw))
                        .append("&amp;page=").append(q.page + 1).append("\">下一页</a>\n");
            return doc("搜索结果", "", sb.append("</section>").toString());
        }
    }

    /** E文学: book folders with relative chapter links and a mulu.htm directory; charset only in the meta tag. */
    static final class EWenxue extends Site {
        EWenxue() {
            super("UTF-8", false, "http://ewenxue.org", "ewenxue.org", "ewenxue.net");
            searchPath = "/search.htm";
            kwParam = "keyword";
        }

        @Override
        void routes(Book b) {
            String dir = "/" + bid(b) + "/";
            int n = b.chapters.size();
            on(dir, () -> doc(b.title, "", "<ol class=\"breadcrumb\"><li><a href=\"/\">首页</a></li><li><a href=\"/sort/\">"
                    + h(b.category) + "</a></li><li class=\"active\">" + h(b.title) + "</li></ol>\n"
                    + "<div class=\"panel panel-default\">\n<img class=\"img-thumbnail\" src=\"" + base + cover(b) + "\"/>\n<h1>"
                    + h(b.title) + " <small>作者：" + h(b.author) + "</small></h1>\n<ul class=\"list-group\">\n"
                    + "<li class=\"col-xs-4 list-group-item no-border\">类别：" + h(b.category) + "</li>\n"
                    + "<li class=\"col-xs-4 list-group-item no-border\">状态：" + (b.finished() ? "完本" : "连载中") + "</li>\n"
                    + "<li class=\"col-xs-4 list-group-item no-border\">更新时间：" + date(b, "yyyy-MM-dd HH:mm") + "</li>\n"
                    + "<li class=\"col-xs-12 list-group-item no-border\">字数：" + b.words() + "</li>\n"
                    + "<li class=\"col-xs-12 list-group-item no-border\">最新章节：<a href=\"" + cid(b, n) + ".html\">" + latestName(b)
                    + "</a></li>\n</ul>\n<a href=\"mulu.htm\">查看目录</a>\n</div>\n<div class=\"panel panel-default mt20\"><div class=\"panel-body\">"
                    + "<p id=\"shot\">" + h(b.intro.substring(0, Math.min(20, b.intro.length()))) + "…</p>"
                    + "<p id=\"all\" style=\"display:none\">" + h(b.intro) + "[收起]</p></div></div>"));
            on(dir + "mulu.htm", () -> {
                StringBuilder sb = new StringBuilder("<ul id=\"chapters-list\">\n<li class=\"volumn\">正文</li>\n");
                for (int k = 1; k <= n; k++)
                    sb.append("<li><a href=\"").append(cid(b, k)).append(".html\">").append(h(b.ch(k).name)).append("</a></li>\n");
                return doc(b.title + "目录", "", sb.append("</ul>").toString());
            });
            for (int k = 1; k <= n; k++) {
                int kk = k;
                on(dir + cid(b, k) + ".html", () -> doc(b.ch(kk).name, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div id=\"cContent\">\n"
                        + paras(b, kk) + "</div>\n" + nav(b, kk, i -> cid(b, i) + ".html", "mulu.htm")));
            }
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<ul class=\"list-group\">\n<li class=\"list-group-item clearfix\"><div class=\"col-xs-1\">类别</div>"
                    + "<div class=\"col-xs-3\">书名</div><div class=\"col-xs-4\">最新章节</div><div class=\"col-xs-2\">作者</div>"
                    + "<div class=\"col-xs-2\">更新</div></li>\n");
            for (Book b : q.hits)
                sb.append("<li class=\"list-group-item clearfix\"><div class=\"col-xs-1\">").append(h(b.category))
                        .append("</div><div class=\"col-xs-3\"><a href=\"").append(base).append("/").append(bid(b)).append("/\">")
                        .append(h(b.title)).append("</a></div><div class=\"col-xs-4\"><a href=\"").append(base).append("/").append(bid(b))
                        .append("/").append(cid(b, b.chapters.size())).append(".html\">").append(latestName(b))
                        .append("</a></div><div class=\"col-xs-2\">").append(h(b.author)).append("</div><div class=\"col-xs-2\"><span class=\"time\">")
                        .append(date(b, "yyyy-MM-dd HH:mm")).append("</span></div></li>\n");
            return doc("搜索结果", "", sb.append("</ul>").toString());
        }
    }

    /** 新趣阁 (mobile): protocol-relative covers, a catalog page, chapter text in section[data-chapter-id]. */
    static final class XQuGe extends Site {
        XQuGe() {
            super("UTF-8", true, "https://m.xquge.com", "m.xquge.com");
            searchPath = "/book/search.html";
            kwParam = "key";
        }

        String img(Book b) {
            return "//m.xquge.com" + cover(b);
        }

        @Override
        void routes(Book b) {
            String dir = "/book/" + bid(b) + "/";
            on("/book/" + bid(b) + ".html", () -> {
                StringBuilder sb = new StringBuilder("<div class=\"bookinfo\">\n<div class=\"cover-box\"><img src=\"" + img(b)
                        + "\"/><h1 class=\"title\">" + h(b.title) + "</h1></div>\n<ul>\n<li>作者：" + h(b.author)
                        + "</li>\n<li>类别：<a href=\"/sort/1.html\">" + h(b.category) + "</a></li>\n<li>状态：" + b.status
                        + "</li>\n<li>最后更新时间：" + date(b, "yyyy-MM-dd HH:mm") + "</li>\n</ul>\n<a href=\"" + dir
                        + "catalog.html\">查看目录</a>\n</div>\n<article class=\"article\"><div class=\"body\">" + h(b.intro)
                        + "</div></article>\n<div class=\"books-row\">\n");
                for (Book o : others(b))
                    sb.append("<div class=\"item\"><a href=\"/book/").append(bid(o)).append(".html\"><img src=\"").append(img(o))
                            .append("\"/><div class=\"title\">").append(h(o.title)).append("</div></a></div>\n");
                return doc(b.title, "", sb.append("</div>").toString());
            });
            on(dir + "catalog.html", () -> {
                StringBuilder sb = new StringBuilder("<ul class=\"catalog_ls\">\n");
                for (int k = 1; k <= b.chapters.size(); k++)
                    sb.append("<li><a href=\"").append(dir).append(cid(b, k)).append(".html\">").append(h(b.ch(k).name)).append("</a></li>\n");
                return doc(b.title + "目录", "", sb.append("</ul>").toString());
            });
            for (int k = 1; k <= b.chapters.size(); k++) {
                int kk = k;
                on(dir + cid(b, k) + ".html", () -> doc(b.ch(kk).name, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<section data-chapter-id=\""
                        + cid(b, kk) + "\">\n" + paras(b, kk) + "</section>\n" + nav(b, kk, i -> dir + cid(b, i) + ".html", dir + "catalog.html")));
            }
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div id=\"search-result-container\">\n");
            for (Book b : q.hits)
                sb.append("<div class=\"item\"><a class=\"link\" href=\"/book/").append(bid(b)).append(".html\"><div class=\"cover\"><img src=\"")
                        .append(img(b)).append("\"/></div><div class=\"title\">").append(h(b.title)).append("</div><div class=\"author\">作者：")
                        .append(h(b.author)).append("</div><div class=\"text\">").append(h(b.intro)).append("</div></a></div>\n");
            return doc("搜索结果", "", sb.append("</div>").toString());
        }
    }
}
