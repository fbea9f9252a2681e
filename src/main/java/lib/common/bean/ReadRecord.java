/*
 * Keeps one reading-history entry as a row of the record_books table keyed by bookId, with the
 * same book and progress fields as FavBook but no recommend flag. Setters chain by returning this,
 * equality and hashing depend only on bookId, and getReadTime exposes the last read time through
 * IReaded. createFavBook turns the record into a FavBook that carries over the reading position,
 * category and author but leaves out the other display fields.
 */
package lib.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "record_books")
public class ReadRecord implements Serializable, IReaded {
    @DatabaseField
    private String bookPath;
    /**
     * The primary key defaults to an empty string; equals, hashCode and isFinished all read it.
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
    @DatabaseField
    private long lastReadTime;
    /**
     * Stored reading offset, starting at 0; createFavBook copies it unchanged.
     */
    @DatabaseField
    private int offset=0;
    @DatabaseField
    private String firstLine;
    /**
     * createFavBook copies this into the new FavBook.
     */
    @DatabaseField
    private boolean updateFlag=false;
    @DatabaseField
    private String serverUpdateDate;

    /**
     * Sets only the stored flag; isFinished can still return true for a local id when this is
     * false.
     */
    public ReadRecord setFinished(boolean finished) {
        this.isFinished = finished;
        return this;
    }

    public String getBookPath() {
        return bookPath;
    }

    public ReadRecord setBookPath(String bookPath) {
        this.bookPath = bookPath;
        return this;
    }

    public String getLastChapterUrl() {
        return lastChapterUrl;
    }

    public ReadRecord setLastChapterUrl(String lastChapterUrl) {
        this.lastChapterUrl = lastChapterUrl;
        return this;
    }

    public String getLastChapter_pId() {
        return lastChapter_pId;
    }

    public ReadRecord setLastChapter_pId(String lastChapter_pId) {
        this.lastChapter_pId = lastChapter_pId;
        return this;
    }

    public ReadRecord setBookName(String bookName) {
        this.bookName = bookName;
        return this;
    }

    public ReadRecord setBookCover(String bookCover) {
        this.bookCover = bookCover;
        return this;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public ReadRecord setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
        return this;
    }

    public ReadRecord setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public ReadRecord setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public ReadRecord setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public ReadRecord setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public ReadRecord setLastReadChapterId(String lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
        return this;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public ReadRecord setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
        return this;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public ReadRecord setFirstLine(String firstLine) {
        this.firstLine = firstLine;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public ReadRecord setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Meets the IReaded contract by returning lastReadTime.
     */
    @Override
    public long getReadTime() {
        return getLastReadTime();
    }

    public String getBookName() {
        return bookName;
    }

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
     * A record whose id starts with BookData.LOCAL_BOOKID_PREFIX reports finished regardless of
     * the stored flag, so an id built by BookData.localBookIdFromBookPath always gives true.
     */
    public boolean isFinished() {
        return isFinished || BookData.isLocalBookByBookId(getBookId());
    }

    public ReadRecord() {
    }

    /**
     * Records with the same bookId compare equal even when their read times or offsets differ, and
     * two null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReadRecord)) return false;

        ReadRecord other = (ReadRecord) o;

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
     * Returns the id's hash, or 0 for a null id, in line with equals.
     */
    @Override
    public int hashCode() {
        return this.getBookId() != null ? this.getBookId().hashCode() : 0;
    }

    public String getServerUpdateDate() {
        return serverUpdateDate;
    }

    public ReadRecord setServerUpdateDate(String serverUpdateDate) {
        this.serverUpdateDate = serverUpdateDate;
        return this;
    }

    public boolean isUpdateFlag() {
        return updateFlag;
    }

    public ReadRecord setUpdateFlag(boolean updateFlag) {
        this.updateFlag = updateFlag;
        return this;
    }

    /**
     * Copies the id, last read chapter id, offset, last read time, category, author and update
     * flag, and sets the recommend flag to false. The name, cover, brief, path, last chapter name
     * and url, parent id, first line, finished flag and server update date are not copied. The new
     * FavBook keeps its defaults for those: empty strings for the name, cover and brief, and null
     * or false for the rest.
     */
    public FavBook createFavBook(){
        FavBook favBook=new FavBook();
        favBook.setBookId(this.getBookId());
        favBook.setRecommendFlag(false);
        favBook.setLastReadChapterId(this.getLastReadChapterId());
        favBook.setOffset(this.getOffset());
        favBook.setLastReadTime(this.getLastReadTime());
        favBook.setCategory(this.getCategory());
        favBook.setBookAuthor(this.getAuthor());
        favBook.setUpdateFlag(this.updateFlag);
        return favBook;
    }
}
