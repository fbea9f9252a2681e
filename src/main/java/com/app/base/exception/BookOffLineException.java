/*
 * Checked exception that carries a book id, read back through getBookId.
 */
package com.app.base.exception;

/**
 * 书籍下线了
 */
public class BookOffLineException extends Exception {

    private String bookId;

    public BookOffLineException(String bookId_){
        bookId=bookId_;
    }
    public BookOffLineException(int bookId_,String key_){
        // Joins number and key with two underscores: 42 and "ab" give "42__ab".
        bookId=bookId_+"__"+key_;
    }

    public String getBookId(){
        return bookId;
    }
}
