/*
 * Picks the loader for a book and fetches book metadata. newLoader rejects an empty id or type -1,
 * sends local book types to LocalTxtBookLoader and every other type to S3BookLoader. Subclasses
 * supply directory loading and chapter caching in two forms: blocking calls that throw, and async
 * calls that take a tag passed along with their results.
 */
package com.velsania.bookloader;

import android.text.TextUtils;

import com.aws.ddb.v1.DDBUtil;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

public abstract class  BookLoader {

    /**
     * Identifier and numeric type that subclasses use to pick a parser and to build cache paths.
     */
    protected String bookId;
    protected int bookType;

    public static  BookLoader newLoader(String bookid,int bookType) throws FormatUnsupportedException{

        if(TextUtils.isEmpty(bookid)  || bookType == -1){
            throw new  FormatUnsupportedException();
        }

        if(BookData.isLocalBook(bookType)){
            return  new LocalTxtBookLoader(bookid);

        }else{
            return new S3BookLoader(bookid,bookType);
        }

    }

    /**
     * Returns null for local book ids, because only non-local ids are looked up through DDBUtil. A
     * fetched book is marked finished when its type is 2 or its tags contain the given tag string.
     */
    public static BookData loadBook(String bookId)throws NetErrorResourceNotFoundException,NetErrorTimeoutException{

        BookData book =null;

        if(!BookData.isLocalBookByBookId(bookId)){
            book = DDBUtil.getInstance().getBook(bookId);
        }
        if(book != null){
            if(book.getBookType() ==2 || book.getTags().contains("完结")){
                book.setFinished(true);
            }
        }

        return book;
    }


    public BookLoader(String bookId,int bookType){

        this.bookId = bookId;
        this.bookType = bookType;

    }

    public abstract  boolean saveChapterToCache(Chapter chapter)throws  ChapterContentNotFoundException,NetErrorTimeoutException,FormatUnsupportedException,DirectoryNotFoundException;
    public abstract  DirInfo loadDir(BookData b) throws DirectoryNotFoundException,NetErrorTimeoutException,FormatUnsupportedException;

    public abstract  void loadDirAsyncly(BookData b, Object tag);
    public abstract  void saveChapterToCacheAsyncly(Chapter chapter,Object tag);
}
