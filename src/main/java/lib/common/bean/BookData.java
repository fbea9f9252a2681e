/*
 * Holds one book's metadata as a row of the t_bookdata table keyed by bookId, with setters that
 * return this so calls can chain. The parser list is kept in two forms: parser_info is the
 * in-memory list and is not a column, while cacheParserInfo is its Gson JSON text and is stored.
 * setCacheParserInfo and setParser_info each update the other form, and getParser_info rebuilds
 * the list from the text when the list is empty. Static helpers classify books by type number or
 * id prefix and build local ids, and createFavBook copies the book into a new FavBook.
 */
package lib.common.bean;

import android.text.TextUtils;

import com.aws.bb.hashkey_util;
import com.aws.dao.S3ParserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.common.client.IDUtil;
import lib.common.utils.CollectionUtil;

@DatabaseTable(tableName = "t_bookdata")
public class BookData implements Serializable {
    @DatabaseField
    private String author;
    @DatabaseField
    private String author_write_time;
    @DatabaseField
    private String bookName;
    /**
     * Primary key of the table; equals and hashCode also use only this field.
     */
    @DatabaseField(id = true)
    private String bookId;
    @DatabaseField
    private int bookType;
    @DatabaseField
    private String bookPath;

    public String getCover() {
        return cover;
    }

    public BookData setCover(String cover) {
        this.cover = cover;
        return this;
    }

    @DatabaseField
    private String lastChapterId;

    /**
     * Tags are stored as one string in tags; this converts that string through CollectionUtil, so
     * getTags and getLTags read the same column in two forms.
     */
    public List<String> getLTags() {
        return CollectionUtil.fromListString(tags);
    }

    /**
     * Overwrites the stored tags string with the converted list, replacing any value set through
     * setTags.
     */
    public BookData setLTags(List<String> lTags) {
        this.tags = CollectionUtil.toListString(lTags);
        return this;
    }

    @DatabaseField
    private String cover;
    @DatabaseField
    private String lastChapterName;
    @DatabaseField
    private boolean isFinished = false;
    @DatabaseField
    private String category = "";
    @DatabaseField
    private String tags = "";
    @DatabaseField
    private String brief = "";
    @DatabaseField
    private int words = 0;
    @DatabaseField
    private int chapterCount = 0;
    @DatabaseField
    private boolean has_dir = false;
    /**
     * Stored JSON form of parser_info; it is the only copy of the parser list that goes through
     * the database.
     */
    @DatabaseField
    private String cacheParserInfo;
    /**
     * Not a column, so it is not stored. It starts as an empty list and becomes null only if a
     * setter passes null or Gson parses a JSON null.
     */
    private List<S3ParserInfo> parser_info = new ArrayList<>();
    @DatabaseField
    private int content_parts = 1;
    @DatabaseField
    private boolean offline_flag = false;
    @DatabaseField
    private String serverUpdateDate;
    @DatabaseField
    private int c_type = 0;
    @DatabaseField
    private int book_src_type = -1;

    public BookData() {
    }

    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public BookData setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    public String getTags() {
        return tags;
    }

    public BookData setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public String getCacheParserInfo() {
        return cacheParserInfo;
    }

    /**
     * Stores the text and, when it is non-empty, parses it into parser_info at once. A parse
     * failure is printed and keeps the previous list. A null or empty string leaves parser_info as
     * it was.
     */
    public BookData setCacheParserInfo(String cacheParserInfo) {
        this.cacheParserInfo = cacheParserInfo;
        if (!TextUtils.isEmpty(cacheParserInfo)) {
            try {
                this.parser_info = new Gson().fromJson(this.cacheParserInfo, new TypeToken<List<S3ParserInfo>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public String getBookPath() {
        return bookPath;
    }

    public BookData setBookPath(String bookPath) {
        this.bookPath = bookPath;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public BookData setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getBookName() {
        return bookName;
    }

    public BookData setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public BookData setAuthor(String author) {
        this.author = author;
        return this;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public BookData setFinished(boolean isFinished) {
        this.isFinished = isFinished;
        return this;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public BookData setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public BookData setLastChapterId(String lastChapterId) {
        this.lastChapterId = lastChapterId;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public BookData setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getBrief() {
        return brief;
    }

    public BookData setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public int getWords() {
        return words;
    }

    public BookData setWords(int words) {
        this.words = words;
        return this;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public BookData setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public int getBookType() {
        return bookType;
    }

    public BookData setBookType(int bookType) {
        this.bookType = bookType;
        return this;
    }

    public boolean isHas_dir() {
        return has_dir;
    }

    public BookData setHas_dir(boolean has_dir) {
        this.has_dir = has_dir;
        return this;
    }

    /**
     * Rebuilds the list from cacheParserInfo when the list is null or empty and the text is not,
     * which covers objects whose text was set without going through its setter. It locks the same
     * monitor that createFavBook holds. Unlike setCacheParserInfo, a Gson failure here is not
     * caught and reaches the caller.
     */
    public List<S3ParserInfo> getParser_info() {
        synchronized (this) {
            if ((parser_info == null || parser_info.isEmpty())
                    && !TextUtils.isEmpty(cacheParserInfo)) {
                this.parser_info = new Gson().fromJson(this.cacheParserInfo, new TypeToken<List<S3ParserInfo>>() {
                }.getType());
            }
        }
        return parser_info;
    }

    /**
     * Writes a non-empty list to cacheParserInfo so it gets stored. A null or empty list replaces
     * parser_info but keeps the earlier JSON text, which getParser_info can then parse back in.
     */
    public BookData setParser_info(List<S3ParserInfo> parser_info) {
        this.parser_info = parser_info;
        if (this.parser_info != null && !(this.parser_info.isEmpty())) {
            cacheParserInfo = new Gson().toJson(this.parser_info);
        }
        return this;
    }

    public int getContent_parts() {
        return content_parts;
    }

    public BookData setContent_parts(int content_parts) {
        this.content_parts = content_parts;
        return this;
    }

    public boolean isOffline_flag() {
        return offline_flag;
    }

    public BookData setOffline_flag(boolean offline_flag) {
        this.offline_flag = offline_flag;
        return this;
    }

    public int getC_type() {
        return c_type;
    }

    public BookData setC_type(int c_type) {
        this.c_type = c_type;
        return this;
    }

    public int getBook_src_type() {
        return book_src_type;
    }

    public BookData setBook_src_type(int book_src_type) {
        this.book_src_type = book_src_type;
        return this;
    }

    public String getAuthor_write_time() {
        return author_write_time;
    }

    public BookData setAuthor_write_time(String author_write_time) {
        this.author_write_time = author_write_time;
        return this;
    }

    /**
     * Together with isLocalBook this splits every type at 99, and each int matches exactly one of
     * the two: type 98 counts here, type 99 counts as local.
     */
    public static boolean isS3Book(int bookType) {
        return bookType < 99;
    }

    public static boolean isLocalBook(int bookType) {
        return bookType >= 99;
    }


    /**
     * Marks the ids of local books. isLocalBookByBookId tests for it, and both id builders put it
     * in front of the result of IDUtil.shortID.
     */
    public static final String LOCAL_BOOKID_PREFIX = "local:///";

    public static boolean isLocalBookByBookId(String bookId) {
        return bookId != null && bookId.startsWith(LOCAL_BOOKID_PREFIX);
    }

    /**
     * Returns null for a null or empty path instead of building an id.
     */
    public static String localBookIdFromBookPath(String bp) {
        if (TextUtils.isEmpty(bp))
            return null;
        return LOCAL_BOOKID_PREFIX + IDUtil.shortID(bp);
    }


    /**
     * Books are equal when their bookId values are equal, and every other field is ignored; two
     * books whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookData)) return false;

        BookData other = (BookData) o;
        boolean eq = true;
        if (this.getBookId() != null) {
            eq = this.getBookId().equals(other.getBookId());
        } else {
            if (other.getBookId() != null)
                eq = false;
        }
        return eq;
    }

    /**
     * Agrees with equals: it returns the id's hash, or 0 for a null id.
     */
    @Override
    public int hashCode() {
        return this.getBookId() != null ? this.getBookId().hashCode() : 0;
    }

    /**
     * Copies the name, author, category, brief, cover, path and finished flag. The read position
     * starts at offset 0 with an empty first line and a read time of now. The entry's server
     * update date comes from author_write_time, not serverUpdateDate. The last chapter fields are
     * set to empty and updateFlag to false.
     */
    public synchronized FavBook createFavBook() {
        FavBook fb = new FavBook();
        fb.setBookId(this.getBookId());
        fb.setOffset(0);
        fb.setServerUpdateDate(this.getAuthor_write_time());
        fb.setLastReadTime(System.currentTimeMillis());
        fb.setFirstLine("");
        fb.setBookName(this.getBookName());
        fb.setBookAuthor(this.getAuthor());
        fb.setCategory(this.getCategory());
        fb.setBrief(this.getBrief());
        fb.setBookCover(this.getCover());
        fb.setBookPath(this.bookPath);
        fb.setFinished(this.isFinished);
        fb.setServerUpdateDate(this.getAuthor_write_time());
        fb.setFirstLine("");
        fb.setLastReadTime(System.currentTimeMillis());
        fb.setOffset(0);
        fb.setUpdateFlag(false);
        fb.setLastChapterUrl("");
        fb.setLastChapterName("");
        return fb;
    }

    /**
     * Builds the same prefix-plus-shortID form as localBookIdFromBookPath, but it has no
     * empty-path check, so the argument goes straight to IDUtil.shortID.
     */
    public static String buildLocalFileID(String filepath) {
        return BookData.LOCAL_BOOKID_PREFIX + IDUtil.shortID(filepath);
    }

    /**
     * Passes the bookId to hashkey_util.fullbook_hashkey and returns that result unchanged.
     */
    public static String fId(String bookId) {
        return hashkey_util.fullbook_hashkey(bookId);
    }


}
