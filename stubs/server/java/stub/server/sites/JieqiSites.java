// Stand-in for the third-party novel sites: the jieqi-style sites 笔趣读 (BQD, www.biqudu.cc),
// 笔趣读520 (BQD520), 米小说 (XM) and 笔下文学 (BXWX), built from the shared books.
package stub.server.sites;

import stub.server.sites.Books.Book;

final class JieqiSites {
    private JieqiSites() {
    }

    /**
     * 笔趣读 and 米小说 (GBK): og:novel book page P+id.html carrying the directory, chapters under
     * P+id/; the search lists hits in div.mySearch and answers a single hit with the book page.
     */
    static class BQD extends Site {
        private final String prefix, adLine;

        BQD(String base, String adLine) {
            this(base, adLine, "/book/");
        }

        BQD(String base, String adLine, String prefix) {
            super("GBK", true, base, base.substring(base.indexOf("//") + 2), base.substring(base.indexOf("//") + 6));
            this.prefix = prefix;
            this.adLine = adLine;
            searchPath = "/modules/article/search.php";
            kwParam = "searchkey";
            pageSize = 2;
        }

        String book(Book b) {
            return prefix + bid(b) + ".html";
        }

        String chapter(Book b, int k) {
            return prefix + bid(b) + "/" + cid(b, k) + ".html";
        }

        @Override
        String ad(Book b, int k) {
            return adLine;
        }

        String info(Book b) {
            StringBuilder sb = new StringBuilder("<div class=\"panel panel-default\"><div class=\"panel-body\"><div class=\"row\">"
                    + "<div class=\"col-md-2\"><img class=\"img-thumbnail\" src=\"" + cover(b) + "\"/></div><div class=\"col-md-10\"><h1>"
                    + h(b.title) + "</h1><p>作者：" + h(b.author) + "</p><p><span>字数：" + b.words() + "</span></p><p id=\"bookIntro\">简介："
                    + h(b.intro) + "</p></div></div></div></div>\n<div id=\"list-chapterAll\" class=\"panel panel-default\">"
                    + "<dl class=\"panel-body panel-chapterlist\">\n" + dds(b, k -> chapter(b, k), true) + "</dl></div>\n"
                    + "<div class=\"panel-body panel-friendlink\">");
            for (Book o : others(b)) sb.append("<a href=\"").append(book(o)).append("\">").append(h(o.title)).append("</a> ");
            return doc(b.title, og(b, base + book(b), "yyyy-MM-dd HH:mm:ss"), sb.append("</div>").toString());
        }

        @Override
        void routes(Book b) {
            on(book(b), () -> info(b));
            for (int k = 1; k <= b.chapters.size(); k++) {
                int kk = k;
                on(chapter(b, k), () -> doc(b.ch(kk).name + "_" + b.title, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div id=\"htmlContent\">\n"
                        + text(b, kk) + "</div>\n" + nav(b, kk, i -> chapter(b, i), book(b))));
            }
        }

        @Override
        String search(Query q) {
            if (q.all.size() == 1) return info(q.all.get(0));
            StringBuilder sb = new StringBuilder("<div class=\"mySearch\">\n");
            for (Book b : q.hits)
                sb.append("<div class=\"col-xs-2\"><img src=\"").append(cover(b)).append("\"/></div>\n<ul><li><a href=\"").append(book(b))
                        .append("\">").append(h(b.title)).append("</a></li><li><a href=\"").append(chapter(b, b.chapters.size())).append("\">")
                        .append(latestName(b)).append("</a></li><li>作者：").append(h(b.author)).append("</li><li>字数：").append(b.words())
                        .append("</li><li>更新时间：").append(date(b, "yy-MM-dd")).append("</li><li>").append(b.finished() ? "已完成" : "连载中")
                        .append("</li></ul>\n");
            sb.append("</div>\n<ul id=\"pagelink\">");
            if (q.more)
                sb.append("<li><a class=\"next\" href=\"").append(searchPath).append("?searchkey=").append(enc(q.kw)).append("&amp;page=")
                        .append(q.page + 1).append("\">下一页</a></li>");
            return doc("搜索结果", "", sb.append("</ul>").toString());
        }
    }

    static final class XM extends BQD {
        XM() {
            super("https://www.xiaomixiaoshuo.com", "收藏【小米小说www.xiaomixiaoshuo.com】，热门网络小说无弹窗免费阅读！", "/shu_");
        }
    }

    /** 笔下文学: form search, /book/id.html info page, directory under /read/id/. */
    static final class BXWX extends Site {
        BXWX() {
            super("UTF-8", true, "https://www.bxwxorg.com", "www.bxwxorg.com", "bxwxorg.com");
            searchPath = "/search.html";
            kwParam = "searchkey";
            pageSize = 2;
        }

        @Override
        String ad(Book b, int k) {
            return "喜欢" + b.title + "请大家收藏：(www.bxwxorg.com)" + b.title + "笔下文学更新速度最快。";
        }

        @Override
        void routes(Book b) {
            String read = "/read/" + bid(b) + "/";
            on("/book/" + bid(b) + ".html", () -> {
                StringBuilder sb = new StringBuilder("<div class=\"tabstit\"><a href=\"/\">笔下文学</a> &gt; <a href=\"/sort/\">" + h(b.category)
                        + "</a> &gt; " + h(b.title) + "</div>\n<div id=\"bookimg\"><img src=\"" + cover(b) + "\"/></div>\n<div class=\"booktitle\"><h1>"
                        + h(b.title) + "</h1><span id=\"author\">作者：<a href=\"/author/" + enc(b.author) + "\">" + h(b.author)
                        + "</a></span></div>\n<ul class=\"bookinfo\"><li>状 态：" + b.status + "</li><li>字 数：" + (b.words() + 9999) / 10000
                        + "</li><li>分 类：" + h(b.category) + "</li></ul>\n<span class=\"uptime\">最后更新：" + date(b, "yyyy-MM-dd HH:mm")
                        + "</span>\n<div id=\"bookintro\">简介：" + h(b.intro) + "</div>\n<a href=\"" + read + "\">开始阅读</a>\n<div id=\"product\"><ul>\n");
                for (Book o : others(b))
                    sb.append("<li><a href=\"/book/").append(bid(o)).append(".html\"><img src=\"").append(base).append(cover(o))
                            .append("\"/><h3>").append(h(o.title)).append("</h3></a></li>\n");
                return doc(b.title, "", sb.append("</ul></div>").toString());
            });
            on(read, () -> doc(b.title + "目录", "", "<div id=\"list\"><dl>\n" + dds(b, k -> read + cid(b, k) + ".html", true) + "</dl></div>"));
            for (int k = 1; k <= b.chapters.size(); k++) {
                int kk = k;
                on(read + cid(b, k) + ".html", () -> doc(b.ch(kk).name + "_" + b.title, "", "<h1>" + h(b.ch(kk).name) + "</h1>\n<div id=\"content\">\n"
                        + text(b, kk) + "</div>\n" + nav(b, kk, i -> read + cid(b, i) + ".html", read)));
            }
        }

        @Override
        String search(Query q) {
            StringBuilder sb = new StringBuilder("<div id=\"sitembox\">\n");
            for (Book b : q.hits)
                sb.append("<dl><dt><a href=\"/book/").append(bid(b)).append(".html\"><img src=\"").append(base).append(cover(b)).append("\" alt=\"")
                        .append(h(b.title)).append("\"/></a></dt>\n<dd><h3><a href=\"/book/").append(bid(b)).append(".html\">").append(h(b.title))
                        .append("</a></h3></dd>\n<dd class=\"book_other\">作者：<span>").append(h(b.author)).append("</span>状态：<span>")
                        .append(b.status).append("</span>分类：<span>").append(h(b.category)).append("</span>字数：<span>").append(b.words())
                        .append("</span></dd>\n<dd class=\"book_des\">").append(h(b.intro)).append("</dd>\n<dd class=\"book_other\">最新章节：<a href=\"")
                        .append(base).append("/read/").append(bid(b)).append("/").append(cid(b, b.chapters.size())).append(".html\">")
                        .append(latestName(b)).append("</a> 更新时间：<span>").append(date(b, "yyyy-MM-dd HH:mm")).append("</span></dd>\n</dl>\n");
            sb.append("</div>\n<div class=\"pages\"><em>共有\"").append(q.all.size()).append("\"条结果</em> ");
            if (q.more)
                sb.append("<a href=\"").append(searchPath).append("?searchkey=").append(enc(q.kw)).append("&amp;page=").append(q.page + 1)
                        .append("\">下一页</a>");
            return doc("搜索结果", "", sb.append("</div>").toString());
        }
    }
}
