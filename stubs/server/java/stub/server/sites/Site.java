// Stand-in for the third-party novel sites: what every site template shares (ids, routes, search
// paging, HTML pieces). Each subclass lays the shared books out the way one site's pages look.
package stub.server.sites;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import stub.server.sites.Books.Book;

abstract class Site {
    /** Page charset: "UTF-8" or "GBK". */
    final String charset;
    /** False: the charset is declared only by the page's meta tag, not by Content-Type. */
    final boolean charsetInHeader;
    /** Scheme and host the pages use for absolute links. */
    final String base;
    final String[] hosts;
    /** Path of the search page (no query), null when the site has none, and its keyword parameter. */
    String searchPath, kwParam;
    /** Search results per page; 0 puts all hits on one page. */
    int pageSize;

    /** The shared books, set before routes() runs. */
    Books books;
    private final Map<String, Supplier<String>> routes = new HashMap<>();

    Site(String charset, boolean charsetInHeader, String base, String... hosts) {
        this.charset = charset;
        this.charsetInHeader = charsetInHeader;
        this.base = base;
        this.hosts = hosts;
    }

    /** Registers the pages of one book (book page, directory, chapters) under their paths. */
    abstract void routes(Book b);

    /** Renders one search result page. */
    abstract String search(Query q);

    /** An advertising line the site puts into chapter text (the fetchers' filters drop it), or null. */
    String ad(Book b, int k) {
        return null;
    }

    /** One search request: keyword, 1-based page, all hits and the hits on this page. */
    static final class Query {
        String kw;
        int page;
        List<Book> all, hits;
        boolean more;
    }

    final void on(String path, Supplier<String> page) {
        routes.put(path, page);
    }

    final String page(String path) {
        Supplier<String> s = routes.get(path);
        return s == null ? null : s.get();
    }

    /** The path of the first registered page whose HTML holds text, or null. */
    final String pageWith(String text) {
        for (Map.Entry<String, Supplier<String>> e : routes.entrySet()) if (e.getValue().get().contains(text)) return e.getKey();
        return null;
    }

    final Query query(String kw, int page) {
        Query q = new Query();
        q.kw = kw == null ? "" : kw;
        q.page = Math.max(page, 1);
        q.all = books.search(q.kw);
        int from = pageSize == 0 ? 0 : Math.min((q.page - 1) * pageSize, q.all.size());
        int to = pageSize == 0 ? q.all.size() : Math.min(from + pageSize, q.all.size());
        q.hits = q.all.subList(from, to);
        q.more = to < q.all.size();
        return q;
    }

    // ---- ids: every site derives its ids from the book's number and the chapter's position ----

    static int bid(Book b) {
        return 3000 + b.no * 111;
    }

    static int grp(Book b) {
        return bid(b) / 1000;
    }

    static int cid(Book b, int k) {
        return 7000000 + b.no * 1000 + k;
    }

    /** Up to three other books, same author first, for a page's recommendation block. */
    final List<Book> others(Book b) {
        List<Book> list = new ArrayList<>();
        for (Book o : books.all) if (o != b && o.author.equals(b.author)) list.add(o);
        for (Book o : books.all) if (o != b && !o.author.equals(b.author)) list.add(o);
        return list.subList(0, Math.min(3, list.size()));
    }

    static Book byBid(Books books, int bid) {
        for (Book b : books.all) if (bid(b) == bid) return b;
        return null;
    }

    // ---- HTML pieces ----

    static String h(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String date(Book b, String pattern) {
        return new SimpleDateFormat(pattern).format(b.updated);
    }

    /** Percent-encodes s in the site's charset, as its own links carry keywords. */
    final String enc(String s) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    final String cover(Book b) {
        return "/cover/" + bid(b) + ".png";
    }

    final String doc(String title, String head, String body) {
        return "<!DOCTYPE html>\n<html><head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset="
                + charset.toLowerCase() + "\" />\n<title>" + h(title) + "</title>\n" + head + "</head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    /** The og:novel meta block of the biquge/jieqi pages (readUrl absolute). */
    final String og(Book b, String readUrl, String updatePattern) {
        return meta("og:type", "novel") + meta("og:title", b.title) + meta("og:description", b.intro)
                + meta("og:image", base + cover(b)) + meta("og:novel:category", b.category)
                + meta("og:novel:author", b.author) + meta("og:novel:book_name", b.title)
                + meta("og:novel:read_url", readUrl) + meta("og:novel:status", b.status)
                + meta("og:novel:update_time", date(b, updatePattern))
                + meta("og:novel:latest_chapter_name", b.ch(b.chapters.size()).name);
    }

    static String meta(String property, String content) {
        return "<meta property=\"" + property + "\" content=\"" + h(content) + "\"/>\n";
    }

    /** Chapter text the biquge way: indented lines split by double br. */
    final String text(Book b, int k) {
        StringBuilder sb = new StringBuilder();
        for (String p : b.ch(k).paras) sb.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(h(p)).append("<br /><br />\n");
        String ad = ad(b, k);
        if (ad != null) sb.append(h(ad)).append("<br /><br />\n");
        return sb.toString();
    }

    /** Chapter text as paragraphs. */
    final String paras(Book b, int k) {
        StringBuilder sb = new StringBuilder();
        for (String p : b.ch(k).paras) sb.append("<p>").append(h(p)).append("</p>\n");
        String ad = ad(b, k);
        if (ad != null) sb.append("<p>").append(h(ad)).append("</p>\n");
        return sb.toString();
    }

    /** Previous / directory / next links of a chapter page. */
    static String nav(Book b, int k, IntFunction<String> href, String dir) {
        String prev = k > 1 ? href.apply(k - 1) : dir;
        String next = k < b.chapters.size() ? href.apply(k + 1) : dir;
        return "<div class=\"bottem\"><a href=\"" + prev + "\">上一章</a> <a href=\"" + dir + "\">章节目录</a> <a href=\""
                + next + "\">下一章</a></div>\n";
    }

    /**
     * dd rows of a biquge directory. With latest set, the newest chapters come first, newest on top
     * (as those sites show them), then the whole list; fewer than half the chapters are repeated so
     * the head never mirrors the whole list.
     */
    static String dds(Book b, IntFunction<String> href, boolean latest) {
        StringBuilder sb = new StringBuilder();
        int n = b.chapters.size();
        if (latest) {
            sb.append("<dt>《").append(h(b.title)).append("》最新章节</dt>\n");
            for (int k = n; k > n - Math.min(3, (n - 1) / 2); k--) dd(sb, b, k, href);
            sb.append("<dt>《").append(h(b.title)).append("》全文</dt>\n");
        }
        for (int k = 1; k <= n; k++) dd(sb, b, k, href);
        return sb.toString();
    }

    private static void dd(StringBuilder sb, Book b, int k, IntFunction<String> href) {
        sb.append("<dd><a href=\"").append(href.apply(k)).append("\">").append(h(b.ch(k).name)).append("</a></dd>\n");
    }

    static String latestName(Book b) {
        return h(b.ch(b.chapters.size()).name);
    }

    /** Size the way download sites print it, e.g. "12.3KB" for the GBK text length. */
    static String size(Book b) {
        return String.format("%.1fKB", b.words() * 2 / 1000f);
    }

    /** Decodes percent-escapes (and '+') to bytes, then reads them as UTF-8 when valid, else GBK. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s, i + 1)) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
                continue;
            }
            if (c == '+') {
                out.write(' ');
            } else {
                byte[] u = new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8);
                out.write(u, 0, u.length);
            }
            i += Character.charCount(c);
        }
        return str(out.toByteArray());
    }

    /** Reads bytes as UTF-8 when they are valid UTF-8, else as GBK. */
    static String str(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    private static boolean hex(String s, int i) {
        return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
    }
}
