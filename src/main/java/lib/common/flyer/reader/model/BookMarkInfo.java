/*
 * Holds one bookmark as an ORMLite row in t_bookmark. bmTime, the moment the bookmark was made, is
 * the primary key. bookId is indexed, so all bookmarks of one book can be found by that column.
 * chapterId, chapterName, firstLine and offset place the mark inside its chapter. The empty
 * constructor and the setters let ORMLite build and fill objects when it reads rows.
 */
package lib.common.flyer.reader.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bookmark (table t_bookmark): a place in a chapter, identified by the time it was made.
 */
@DatabaseTable(tableName = "t_bookmark")
public class BookMarkInfo implements Serializable {
    /**
     * As the id, bmTime is the row key: two bookmarks with equal bmTime values map to the same
     * row.
     */
    @DatabaseField(id = true)
    private long bmTime;
    /**
     * Indexed because bookmarks are looked up by book.
     */
    @DatabaseField(columnName = "bookId", index = true)
    private String bookId;
    @DatabaseField(columnName = "chapterId")
    private String chapterId;
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private String firstLine;
    @DatabaseField
    private int offset;

    /**
     * ORMLite needs a no-argument constructor to create an object for each row it reads.
     */
    public BookMarkInfo() {
    }

    public long getBmTime() {
        return bmTime;
    }

    public void setBmTime(long bmTime) {
        this.bmTime = bmTime;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
