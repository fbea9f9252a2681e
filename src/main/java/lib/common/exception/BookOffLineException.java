/*
 * Checked exception whose only data is a combined id, for example "12__c5" from book 12 and
 * chapter c5.
 */
package lib.common.exception;

public class BookOffLineException  extends Exception {
    private String bookId;
    public BookOffLineException(int bookId,String chapterId){
        this.bookId = bookId+"__"+chapterId;
    }

    public String getBookId(){
        return bookId;
    }
}
