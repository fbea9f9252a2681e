/*
 * Stores one favorite book as a row of the fav_book table keyed by bookId, together with reading
 * progress (last chapter, offset, first line, last read time) and flags for recommendation and
 * updates. It implements IReaded, so its last read time is also available through getReadTime.
 * Equality and hashing depend only on bookId. BookData.createFavBook and ReadRecord.createFavBook
 * each build one from their own fields.
 */
package lib.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fav_book")
public class FavBook implements Serializable, IReaded {
    @DatabaseField
    private String bookPath;
    /**
     * The primary key defaults to an empty string, so a new entry has a non-null id unless
     * setBookId(null) is called.
     */
    @DatabaseField(id = true)
    private String bookId = "";
    @DatabaseField
    private String bookName = "";
    @DatabaseField
    private String bookCover = "";
    @DatabaseField
    private String bookAuthor = "";
    @DatabaseField
    private String brief = "";
    @DatabaseField
    private String category = "";
    @DatabaseField
    private String lastChapterName;
    @DatabaseField
    private String lastReadChapterId;
    @DatabaseField
    private String lastChapterUrl;
    @DatabaseField
    private String lastChapter_pId;
    @DatabaseField
    private boolean isFinished;

    public boolean isRecommendFlag() {
        return recommendFlag;
    }

    public FavBook setRecommendFlag(boolean recommendFlag) {
        this.recommendFlag = recommendFlag;
        return this;
    }

    @DatabaseField
    private long lastReadTime;
    /**
     * Stored reading offset, 0 by default. BookData.createFavBook sets it to 0, and
     * ReadRecord.createFavBook copies the record's offset.
     */
    @DatabaseField
    private int offset = 0;
    @DatabaseField
    private String firstLine;
    /**
     * BookData.createFavBook leaves this at its default, and ReadRecord.createFavBook sets it to
     * false explicitly.
     */
    @DatabaseField
    private boolean recommendFlag = false;
    /**
     * BookData.createFavBook sets this to false, and ReadRecord.createFavBook copies the record's
     * own flag.
     */
    @DatabaseField
    private boolean updateFlag = false;
    @DatabaseField
    private String serverUpdateDate;

    public FavBook() {
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public FavBook setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
        return this;
    }


    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public FavBook setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    public FavBook setFinished(boolean finished) {
        this.isFinished = finished;
        return this;
    }

    public String getBookPath() {
        return bookPath;
    }

    public FavBook setBookPath(String bookPath) {
        this.bookPath = bookPath;
        return this;
    }

    public String getLastChapterUrl() {
        return lastChapterUrl;
    }

    public FavBook setLastChapterUrl(String lastChapterUrl) {
        this.lastChapterUrl = lastChapterUrl;
        return this;
    }

    public String getLastChapter_pId() {
        return lastChapter_pId;
    }

    public FavBook setLastChapter_pId(String lastChapter_pId) {
        this.lastChapter_pId = lastChapter_pId;
        return this;
    }

    public FavBook setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public FavBook setBookCover(String bookCover) {
        this.bookCover = bookCover;
        return this;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public FavBook setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
        return this;
    }

    public FavBook setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public FavBook setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public FavBook setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public FavBook setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public FavBook setLastReadChapterId(String lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
        return this;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public FavBook setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
        return this;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public FavBook setFirstLine(String firstLine) {
        this.firstLine = firstLine;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public FavBook setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Meets the IReaded contract by returning lastReadTime, the same value that getLastReadTime
     * returns.
     */
    @Override
    public long getReadTime() {
        return getLastReadTime();
    }

    public String getBookName() {
        return bookName;
    }

    /**
     * Same value as getBookAuthor; both read bookAuthor.
     */
    public String getAuthor() {
        return bookAuthor;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getBrief() {
        return brief;
    }

    public String getCategory() {
        return category;
    }

    /**
     * A book whose id starts with BookData.LOCAL_BOOKID_PREFIX reports finished even when the
     * stored flag is false. For example, any id built by BookData.buildLocalFileID gives true
     * here.
     */
    public boolean isFinished() {
        return isFinished || BookData.isLocalBookByBookId(getBookId());
    }

    /**
     * Uses only bookId, so two entries for the same book with different progress compare equal;
     * two null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavBook)) return false;

        FavBook other = (FavBook) o;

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
     * Returns the id's hash, or 0 for a null id, consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.getBookId() != null ? this.getBookId().hashCode() : 0;
    }
}
