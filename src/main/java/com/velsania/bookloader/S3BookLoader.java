/*
 * Loads directories and caches chapter text for remote books by handing the work to a parser
 * chosen from the book type. doInitParser creates that parser on first use, and the loader then
 * reuses it for its lifetime. The blocking methods report problems as exceptions. The async
 * methods post early outcomes (bad parameters, an already cached chapter, an unsupported type) as
 * S3DownloadStateEvent on the default EventBus and otherwise leave reporting to the parser.
 */
package com.velsania.bookloader;

import android.text.TextUtils;

import com.aws.s3.S3DownloadStateEvent;
import com.velsania.CacheHelper;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;
import com.velsania.parser.BaseBookParser;
import com.velsania.parser.s3.S3ChapterBookParser;
import com.velsania.parser.s3.S3LianzaiParser;
import com.velsania.parser.s3.SplitContentBookParser;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.ContentUtils;

import org.greenrobot.eventbus.EventBus;

public class S3BookLoader extends BookLoader {

    /**
     * Null until doInitParser succeeds; once set, it is never reset.
     */
    private BaseBookParser s3BookParser ;


    public S3BookLoader(String bookid,int booktype) {
        super(bookid, booktype);
    }

    @Override
    public boolean saveChapterToCache(Chapter chapter) throws NetErrorTimeoutException,ChapterContentNotFoundException,FormatUnsupportedException,DirectoryNotFoundException {
        // A null or empty chapter counts as success, and nothing is fetched.
        if(chapter == null || chapter.isEmpty()){
           return  true;
        }
        if(CacheHelper.isChapterCached(this.bookId,chapter)){
            return true;
        }

        if(s3BookParser == null) {
            doInitParser();
        }

        if(s3BookParser == null){
            throw new FormatUnsupportedException();
        }

        // Blocks on the network, and the parser's timeout and not-found exceptions pass straight
        // to the caller.
        String result = s3BookParser.getChapterContentFromS3(chapter);

        // Some parsers, such as S3ChapterBookParser, write the cache themselves. A hit here means
        // the work is already done, so the content is not written a second time.
        if(CacheHelper.isChapterCached(this.bookId,chapter)){//再次检查缓存
            return  true;
        }
        if(TextUtils.isEmpty(result)){
            throw  new ChapterContentNotFoundException();
        }

        // Reached when the parser returned text without caching it, as S3LianzaiParser's blocking
        // fetch does; the text is paragraph-formatted before it is stored.
        CacheHelper.saveChapterCache(ContentUtils.formatParagraph(result),this.bookId,chapter);

        return true;
    }

    @Override
    public void loadDirAsyncly(BookData b, Object tag) {
        if(s3BookParser == null){
            try {
                doInitParser();
            } catch (FormatUnsupportedException e) {
                e.printStackTrace();

                // The parser stays null here, so the later check skips the async load and this
                // event is the only report.
                S3DownloadStateEvent evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_unsupportformat, tag);
                EventBus.getDefault().post(evt);

            }
        }
        if(s3BookParser != null)
            s3BookParser.loadDirAsyncly(b,tag);
    }

    @Override
    public void saveChapterToCacheAsyncly(Chapter chapter, Object tag) {
        if (chapter == null || chapter.isEmpty()) {
            S3DownloadStateEvent evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_params, tag);
            EventBus.getDefault().post(evt);
            return;
        }
        // A cache hit is reported as a finished download, so listeners need no separate path for
        // it.
        if (CacheHelper.isChapterCached(this.bookId, chapter)) {
            S3DownloadStateEvent evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, tag);
            EventBus.getDefault().post(evt);
            return;
        }

        if (s3BookParser == null) {
            try {
                doInitParser();
            } catch (FormatUnsupportedException e) {
                e.printStackTrace();
                S3DownloadStateEvent evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_unsupportformat, tag);
                EventBus.getDefault().post(evt);
            }
        }
        if (s3BookParser != null)
            s3BookParser.getChapterContentFromS3Asyncly(chapter, tag);
    }

    private void doInitParser() throws FormatUnsupportedException{
        BaseBookParser parser = null;
        // Maps book types to parsers; for example, type 4 gives S3LianzaiParser. Any type other
        // than 0, 2 and 4, such as the local type 99, throws.
        switch (bookType) {
            case 0:
                parser = new S3ChapterBookParser(bookId);
                break;
            case 2:
                parser = new SplitContentBookParser(bookId);
                break;
            case 4:
                parser = new S3LianzaiParser(bookId);
                break;

        }
        if (parser == null) {
            throw new FormatUnsupportedException();
        } else {
            // The field is assigned before load(), so it stays set even if load() throws an
            // unchecked exception.
            s3BookParser = parser;
            s3BookParser.load();
        }

    }

    @Override
    public DirInfo loadDir(BookData b) throws DirectoryNotFoundException, FormatUnsupportedException, NetErrorTimeoutException{

        if(s3BookParser == null){
            doInitParser();
        }

        if(s3BookParser ==null){
            throw  new FormatUnsupportedException();
        }

        DirInfo dir = s3BookParser.loadDir(b);
        // A parsed directory that is not marked loaded counts as missing.
        if(dir == null || !dir.isLoaded()){
            throw  new DirectoryNotFoundException();
        }

        return dir;
    }



}
