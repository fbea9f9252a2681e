/*
 * Records a book in the download_book table, keyed by bookId and holding its type.
 */
package lib.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import lib.common.flyer.reader.model.ReadBookInfo;

@DatabaseTable(tableName = "download_book")
public class DownloadBook implements Serializable {
    @DatabaseField
    private int bookType;
    @DatabaseField(id = true)
    private String bookId;

    public DownloadBook() {
    }

    public String getBookId() {
        return bookId;
    }

    public DownloadBook setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public int getBookType() {
        return bookType;
    }

    public DownloadBook setBookType(int bookType) {
        this.bookType = bookType;
        return this;
    }

    /**
     * Each of the three factories copies only the book id from its source. bookType stays 0 until
     * setBookType is called, so a caller that needs the type must set it.
     */
    public static DownloadBook createBaseBook(BookData bookData) {
        DownloadBook favBook = new DownloadBook();
        favBook.setBookId(bookData.getBookId());
        return favBook;
    }

    public static DownloadBook createFavBook(FavBook book) {
        DownloadBook favBook = new DownloadBook();
        favBook.setBookId(book.getBookId());
        return favBook;
    }

    public static DownloadBook createFromReadInfo(ReadBookInfo readBookInfo) {
        DownloadBook favBook = new DownloadBook();
        favBook.setBookId(readBookInfo.getBookId());
        return favBook;
    }
}
