/*
 * Parser for books whose chapters are fetched by a third-party parser described in the book's
 * remote directory. The directory is read from the dir.info object no matter which BookData is
 * passed. A chapter fetch first needs an S3ParserInfo, taken from the cache or, failing that, from
 * a freshly downloaded directory that is also cached. _3rdParserUtil then turns that info into the
 * _3rdParser that returns the text. The async methods run the blocking ones on the app executor
 * and turn the outcome into S3DownloadStateEvent posts.
 */
package com.velsania.parser.s3;

import android.text.TextUtils;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.aws.dao.S3ParserInfo;
import com.aws.s3.S3DownloadStateEvent;
import com.aws.s3.S3Helper;
import com.velsania.CacheHelper;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;
import com.velsania.parser.BaseBookParser;
import com.velsania.parser.s3._3rdparser._3rdParser;
import com.velsania.parser.s3._3rdparser._3rdParserUtil;
import com.fenrivex.reader.XApp;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

import org.greenrobot.eventbus.EventBus;

public class S3LianzaiParser extends BaseBookParser{

    /**
     * Replaced on every chapter fetch with a parser built from parserInfo.
     */
    _3rdParser thirdPartyParser = null;

    /**
     * Filled lazily, from the cache or from the directory, and kept for later fetches.
     */
    S3ParserInfo parserInfo;

    public S3LianzaiParser(String bookId){

        super(4,bookId);
    }

    /**
     * Overridden as a no-op; setup happens on the first chapter fetch instead.
     */
    @Override
    public void load() {
    }

    @Override
    public DirInfo loadDir(BookData b) throws  NetErrorTimeoutException,DirectoryNotFoundException{
        DirInfo dir = null;
        String dirJsonString = null;
        try {
            // Unlike S3ChapterBookParser, there is no synthesized fallback: a missing, empty,
            // unparsable or unloaded directory all end in DirectoryNotFoundException.
            dirJsonString = S3Helper.Instance().downloadStringFromS3(S3Config.s3_book_path + "/" + bookId, "dir.info");
        }catch (NetErrorResourceNotFoundException e){
            e.printStackTrace();
            throw new DirectoryNotFoundException();
        }
        if (!(TextUtils.isEmpty(dirJsonString))) {
            try {
                dir = new Gson().fromJson(dirJsonString, DirInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                dir = null;
            }
        }
        if(dir == null || !dir.isLoaded() ){
            throw new DirectoryNotFoundException();
        }
        return dir;
    }

    @Override
    public String getChapterContentFromS3(Chapter chapter) throws NetErrorTimeoutException,ChapterContentNotFoundException,DirectoryNotFoundException,FormatUnsupportedException {
        synchronized (this) {
            if (parserInfo == null) {
                parserInfo = CacheHelper.loadParserInfoFromCache(bookId);
            }
        }

        if(parserInfo == null){
            // Passing null works because loadDir never reads its argument. The directory is cached
            // before its parser info is kept.
            DirInfo dir = loadDir(null);
            if(dir != null && dir.isLoaded()){
                CacheHelper.saveDirToCacheSync(bookId,dir);
                synchronized (this){
                    parserInfo = dir.getParser_info();
                }
            }
        }

        if(parserInfo == null){
            throw  new FormatUnsupportedException();
        }

        if(parserInfo != null){
            thirdPartyParser = _3rdParserUtil.getParser(bookId,parserInfo);

        }

        if(thirdPartyParser == null){
            throw  new FormatUnsupportedException();
        }

        // The text is returned exactly as the third-party parser gives it, neither formatted nor
        // cached; S3BookLoader's blocking path does both.
        String  result =   thirdPartyParser.getChapterContentFrom3Rd(chapter);

        return result;
    }

    @Override
    public void loadDirAsyncly(final BookData data,final Object tag) {
        // Runs loadDir off the calling thread, so any exception it throws reaches onFailed instead
        // of the caller.
        XApp.getInstance().getExecutor().async(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                DirInfo dir = loadDir(data);
                if(dir != null){
                    CacheHelper.saveDirToCacheSync(bookId,dir);
                }
                return true;
            }
        }, new AsyncCallback<Boolean>() {
            @Override
            public void onStart(String taskName) {

            }

            @Override
            public void onSuccess(Boolean result) {
                S3DownloadStateEvent evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, tag);
                EventBus.getDefault().post(evt);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                // A missing resource or directory maps to the 404 state, and any other failure,
                // such as a timeout, maps to the generic failed state.
                boolean maybe404 = (throwable instanceof NetErrorResourceNotFoundException) || (throwable instanceof DirectoryNotFoundException);
                S3DownloadStateEvent evt =null;
                if(maybe404){
                    evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_res_404, tag);
                }else{
                    evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_failed, tag);
                }
                EventBus.getDefault().post(evt);
            }
        });
    }

    @Override
    public void getChapterContentFromS3Asyncly(final Chapter chapter, final Object tag) {
        XApp.getInstance().getExecutor().async(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Stores the text exactly as returned, without the paragraph formatting that the
                // blocking loader path applies.
                CacheHelper.saveChapterCache(getChapterContentFromS3(chapter) ,bookId,chapter);
                return true;
            }
        }, new AsyncCallback<Boolean>() {
            @Override
            public void onStart(String taskName) {

            }

            @Override
            public void onSuccess(Boolean result) {
                S3DownloadStateEvent evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, tag);
                EventBus.getDefault().post(evt);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                // Here a missing chapter, not a missing directory, counts as 404. A
                // DirectoryNotFoundException from the fallback directory load ends in the generic
                // failed state.
                boolean maybe404 = (throwable instanceof NetErrorResourceNotFoundException) || (throwable instanceof ChapterContentNotFoundException);
                S3DownloadStateEvent evt =null;
                if(maybe404){
                    evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_res_404, tag);
                }else{
                    evt = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_failed, tag);
                }
                EventBus.getDefault().post(evt);
            }
        });

    }
}
