/*
 * Holds one recommended book as an ORMLite row and converts to and from S3BaseBook. create()
 * copies a fetched book and builds its row id from the hash key and book id, and
 * createS3BaseBook() copies the same fields back. Equality and hashing use only bookId, so the
 * same book cached under different keys compares equal.
 */
package lib.common.bean;

import com.aws.bb.S3BaseBook;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A recommended book cached in table t_recommendbook, grouped by the hash key (hId) it was fetched
 * under. Two entries are equal when they name the same book.
 */
@DatabaseTable(tableName = "t_recommendbook")
public class RecommendBook implements Serializable {
    /** hId + ":" + bookId, so one book can be cached under several keys. */
    @DatabaseField(id = true)
    private String rId;
    @DatabaseField
    private String hId;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String bookName;
    @DatabaseField
    private String author;
    @DatabaseField
    private String brief;
    @DatabaseField
    private String category;
    @DatabaseField
    private String cover;
    @DatabaseField
    private boolean finished;

    /**
     * No-argument constructor that ORMLite uses to build rows read from the table.
     */
    public RecommendBook() {
    }

    public static RecommendBook create(S3BaseBook book) {
        RecommendBook rb = new RecommendBook();
        rb.hId = book.gethId();
        rb.bookId = book.getBookId();
        // For hId "h1" and bookId "42" the id is "h1:42". A null part becomes the text "null".
        rb.rId = rb.hId + ":" + rb.bookId;
        rb.bookName = book.getBookName();
        rb.author = book.getAuthor();
        rb.brief = book.getBrief();
        rb.category = book.getCategory();
        rb.cover = book.getCover();
        rb.finished = book.getIsFinished();
        return rb;
    }

    public static S3BaseBook createS3BaseBook(RecommendBook rb) {
        // rId is not copied. It is rebuilt from hId and bookId when the result passes through
        // create().
        return new S3BaseBook().sethId(rb.hId).setBookId(rb.bookId).setBookName(rb.bookName)
                .setAuthor(rb.author).setBrief(rb.brief).setCategory(rb.category).setCover(rb.cover)
                .setIsFinished(rb.finished);
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getBrief() {
        return brief;
    }

    public String getCategory() {
        return category;
    }

    public String getCover() {
        return cover;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecommendBook)) return false;
        String other = ((RecommendBook) o).bookId;
        // hId is ignored, so "h1:42" and "h2:42" are equal and a HashSet keeps only one of them.
        return bookId == null ? other == null : bookId.equals(other);
    }

    @Override
    public int hashCode() {
        return bookId == null ? 0 : bookId.hashCode();
    }
}
