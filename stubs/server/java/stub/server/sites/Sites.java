// Stand-in for the third-party novel sites the content fetchers (com.app.base.content.*) scrape:
// the stub server hands every request for a host other than the app's backend to handle(), which
// answers it from the shared book data (Books) in the page shape of that site. It also stands in for
// the source list service (api.booksource.example) the read screen's change-source dialog asks.
package stub.server.sites;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.server.sites.Books.Book;

public final class Sites {
    private static final List<Site> SITES = new ArrayList<>();
    private static final Map<String, Site> BY_HOST = new HashMap<>();
    private static Books books;

    static {
        SITES.add(new MobileSites.Du1Du());
        SITES.add(new MobileSites.EWenxue());
        SITES.add(new MobileSites.XQuGe());
        SITES.add(new DownloadSites.BXG());
        SITES.add(new DownloadSites.JJ());
        SITES.add(new DownloadSites.BLNovel());
        SITES.add(new DownloadSites.XQiushu());
        SITES.add(new BiqugeSites.BQG3());
        SITES.add(new BiqugeSites.BQG());
        SITES.add(new BiqugeSites.DingD());
        SITES.add(new BiqugeSites.TL());
        SITES.add(new BiqugeSites.XBQG());
        SITES.add(new BiqugeSites.XDingD());
        SITES.add(new BiqugeSites.BQXS());
        SITES.add(new JieqiSites.BQD("https://www.biqudu.cc", "收藏【笔趣读小说www.biqudu.cc】，无弹窗免费网络小说阅读网！"));
        SITES.add(new JieqiSites.BQD("https://www.biqudu520.com", "收藏【笔趣读小说www.biqudu520.com】，无弹窗免费网络小说阅读网！"));
        SITES.add(new JieqiSites.XM());
        SITES.add(new JieqiSites.BXWX());
        for (Site s : SITES) for (String h : s.hosts) BY_HOST.put(h, s);
    }

    private Sites() {
    }

    /** Loads the book data on the first request to a novel site and registers every site's pages. */
    private static synchronized Books books() {
        if (books == null) {
            Books data = Books.load();
            for (Site s : SITES) {
                s.books = data;
                for (Book b : data.all) s.routes(b);
            }
            books = data;
        }
        return books;
    }

    /** Answers one request to a novel site; null when the host is no novel site this stand-in serves. */
    public static SiteResponse handle(String method, String host, String pathAndQuery, byte[] body) {
        host = host == null ? null : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        if ("api.booksource.example".equals(host)) return sources(pathAndQuery);
        Site site = host == null ? null : BY_HOST.get(host);
        if (site == null) return null;
        Books data = books();
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> params = new HashMap<>();
        if (body != null && body.length > 0 && "POST".equalsIgnoreCase(method)) params(Site.str(body), params);
        if (q >= 0) params(pathAndQuery.substring(q + 1), params);

        if (path.startsWith("/cover/") && path.endsWith(".png")) {
            try {
                Book b = Site.byBid(data, Integer.parseInt(path.substring(7, path.length() - 4)));
                if (b != null) return new SiteResponse(200, "image/png", cover(b));
            } catch (NumberFormatException e) {
                // not a cover of ours: 404 below
            }
        }
        String html;
        if (path.equals(site.searchPath)) {
            int page = 1;
            try {
                page = Integer.parseInt(params.getOrDefault("page", "1"));
            } catch (NumberFormatException e) {
                // a page that is no number asks for the first
            }
            html = site.search(site.query(params.get(site.kwParam), page));
        } else {
            html = site.page(path);
        }
        if (html == null)
            return new SiteResponse(404, "text/html; charset=utf-8",
                    "<html><head><title>404 Not Found</title></head><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        String type = site.charsetInHeader ? "text/html; charset=" + site.charset.toLowerCase(Locale.ROOT) : "text/html";
        return new SiteResponse(200, type, html.getBytes(Charset.forName(site.charset)));
    }

    /**
     * The source list service: /UrlSource/bookId/bookName/chapterName/index.html lists the chapter's
     * page on every site that shows its text, with the XPath of the element that holds the text and
     * a pattern for the site's advertising line. An unknown book or chapter gives an empty list.
     */
    private static SiteResponse sources(String path) {
        String[] parts = path.split("/");
        JsonArray list = new JsonArray();
        if (parts.length == 6 && parts[1].equals("UrlSource")) {
            for (Book b : books().all) {
                for (int k = 1; k <= b.chapters.size(); k++) {
                    if (!b.title.equals(Site.decode(parts[3])) || !b.ch(k).name.equals(Site.decode(parts[4]))) continue;
                    String first = Site.h(b.ch(k).paras.get(0));
                    for (Site s : SITES) {
                        String page = s.pageWith(first);
                        if (page == null) continue;
                        String html = s.page(page);
                        String before = html.substring(0, html.indexOf(first));
                        Matcher m = Pattern.compile("<(div|section)(?: ([\\w-]+)=\"([^\"]*)\")?[^>]*>").matcher(before);
                        String rule = null;
                        while (m.find()) rule = "//" + m.group(1) + (m.group(2) == null ? "" : "[@" + m.group(2) + "='" + m.group(3) + "']");
                        JsonObject item = new JsonObject();
                        item.addProperty("WebName", s.hosts[0]);
                        item.addProperty("Url", s.base + page);
                        item.addProperty("RegRule", before.endsWith("<p>") ? rule + "/p" : rule);
                        item.addProperty("Replacement", s.ad(b, k) == null ? "" : Pattern.quote(s.ad(b, k)));
                        item.addProperty("ReplaceValue", "");
                        list.add(item);
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("info", "success");
        out.add("data", list);
        return new SiteResponse(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adds the pairs of a query string or form body. A value that still holds percent-escapes after
     * decoding was encoded twice (the fetchers encode form values themselves) and is decoded again.
     */
    private static void params(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = Site.decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : Site.decode(pair.substring(eq + 1));
            if (v.matches("(?s).*%[0-9A-Fa-f]{2}.*")) v = Site.decode(v);
            into.put(k, v);
        }
    }

    /** A plain cover: one solid colour per book. */
    private static byte[] cover(Book b) {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(b.no * 0.17f % 1f, 0.45f, 0.75f));
        g.fillRect(0, 0, 90, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
