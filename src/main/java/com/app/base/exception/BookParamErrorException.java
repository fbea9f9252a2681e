/*
 * Checked exception holding a source book id in a package-visible field, with no message set.
 */
package com.app.base.exception;

/**
 * 书籍参数错误
 */
public class BookParamErrorException extends Exception{

    String srcBookId;

    public BookParamErrorException(String srcBookId_){
        srcBookId=srcBookId_;
    }
}
