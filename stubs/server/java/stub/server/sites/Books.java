// Stand-in for the third-party novel sites: the one book data set every site's pages are built from
// (stubs/server/data/sites/books.txt).
package stub.server.sites;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Books {
    static final class Chapter {
        final String name;
        final List<String> paras = new ArrayList<>();

        Chapter(String name) {
            this.name = name;
        }

        int length() {
            int n = 0;
            for (String p : paras) n += p.length();
            return n;
        }
    }

    static final class Book {
        final int no;
        String title, author, category, status, intro;
        Date updated;
        final List<Chapter> chapters = new ArrayList<>();

        Book(int no) {
            this.no = no;
        }

        boolean finished() {
            return "完结".equals(status);
        }

        int words() {
            int n = 0;
            for (Chapter c : chapters) n += c.length();
            return n;
        }

        /** 1-based chapter, k in 1..chapters.size(). */
        Chapter ch(int k) {
            return chapters.get(k - 1);
        }

        boolean matches(String kw) {
            return !kw.isEmpty() && (title.contains(kw) || author.contains(kw));
        }
    }

    final List<Book> all = new ArrayList<>();

    /**
     * Reads books.txt from system property stub.sites.data (the file or its folder), else from
     * sites/ under the stub server's data folder (stub.server.data, default stubs/server/data).
     */
    static Books load() {
        String prop = System.getProperty("stub.sites.data");
        Path p = prop != null ? Paths.get(prop) : Paths.get(System.getProperty("stub.server.data", "stubs/server/data"), "sites");
        if (Files.isDirectory(p)) p = p.resolve("books.txt");
        try {
            return parse(Files.readAllLines(p, StandardCharsets.UTF_8));
        } catch (IOException | ParseException e) {
            throw new IllegalStateException("novel-site data " + p + ": " + e.getMessage(), e);
        }
    }

    static Books parse(List<String> lines) throws ParseException {
        Books books = new Books();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Book b = null;
        Chapter c = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("@book ")) {
                b = new Book(Integer.parseInt(line.substring(6).trim()));
                books.all.add(b);
                c = null;
            } else if (line.startsWith("@chapter ")) {
                c = new Chapter(line.substring(9).trim());
                b.chapters.add(c);
            } else if (c != null) {
                c.paras.add(line);
            } else {
                int eq = line.indexOf('=');
                String k = line.substring(0, eq), v = line.substring(eq + 1);
                switch (k) {
                    case "title": b.title = v; break;
                    case "author": b.author = v; break;
                    case "category": b.category = v; break;
                    case "status": b.status = v; break;
                    case "intro": b.intro = v; break;
                    case "updated": b.updated = f.parse(v); break;
                    default: throw new ParseException("unknown key " + k, 0);
                }
            }
        }
        return books;
    }

    List<Book> search(String kw) {
        List<Book> hits = new ArrayList<>();
        for (Book b : all) if (b.matches(kw.trim())) hits.add(b);
        return hits;
    }
}
