/*
 * Parser for books stored as one remote object per chapter under s3_book/<bookId>, with the
 * chapter's c_id as the object name. The directory comes from a dir.info JSON object, or, when the
 * book has none, is built locally from the chapter count. The parser itself paragraph-formats
 * fetched chapter text and writes it to the chapter cache, in both the blocking and the async
 * path.
 */
package com.velsania.parser.s3;

import android.text.TextUtils;

import com.aws.s3.S3DownloadTransListener;
import com.aws.s3.S3Helper;
import com.velsania.CacheHelper;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;
import com.velsania.parser.BaseBookParser;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.ContentUtils;
import lib.common.utils.FileHelper;

public class S3ChapterBookParser extends BaseBookParser{

    public S3ChapterBookParser(String bookId) {
        super(0,bookId);

    }

    @Override
    public DirInfo loadDir(BookData b) throws NetErrorTimeoutException,DirectoryNotFoundException{
        DirInfo dir = null;
        if(b.isHas_dir()) {
            String dirJsonString = null;
            try {
                // A missing object is reported as a missing directory; timeouts propagate as
                // NetErrorTimeoutException.
                dirJsonString = S3Helper.Instance().downloadStringFromS3(S3Config.s3_book_path + "/" + bookId, "dir.info");
            }catch (NetErrorResourceNotFoundException e){
                throw new DirectoryNotFoundException();
            }

            if (!(TextUtils.isEmpty(dirJsonString))) {
                try {
                    // Any parse failure is swallowed and treated like an empty reply, which ends
                    // in DirectoryNotFoundException below.
                    dir = new Gson().fromJson(dirJsonString, DirInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    dir = null;
                }
            }

            if(dir == null || !dir.isLoaded() ){

                throw new DirectoryNotFoundException();
            }

        }else{
            // In the synthesized directory, the stamp is the current time in milliseconds and ids
            // run from "1" upward. A count of 3 yields ids "1", "2" and "3", with titles built
            // from the same numbers; a count of 0 yields an empty list.
            dir = new DirInfo();
            dir.setStampid(""+System.currentTimeMillis());
            List<Chapter> arry = new ArrayList<>();
            for(int i=0;i<b.getChapterCount();i++){
                Chapter c = new Chapter();
                c.setTitle("第"+(i+1)+"章");
                arry.add(c);
                c.setC_id(""+(i+1));
            }

            dir.setData(arry);
        }
        return  dir;

    }

    @Override
    public String getChapterContentFromS3(Chapter chapter)throws NetErrorTimeoutException,ChapterContentNotFoundException {

       String ret = null;
       try {
           ret = S3Helper.Instance().downloadStringFromS3(S3Config.s3_book_path + "/" + bookId, chapter.getC_id());
       }catch (NetErrorResourceNotFoundException e){
           throw new ChapterContentNotFoundException();
       }
        if(TextUtils.isEmpty(ret)){
            throw  new ChapterContentNotFoundException();
        }
        // Caches the formatted text but returns the raw text, so S3BookLoader finds the cache
        // already filled when it checks again.
        CacheHelper.saveChapterCache(ContentUtils.formatParagraph(ret),bookId,chapter);
        return ret;
    }

    @Override
    public void loadDirAsyncly(BookData b, Object tag) {
        File f = new File(CacheHelper.dirPath(this.bookId));
        // Removes any old cached directory file first, so a failed download does not leave a stale
        // directory behind.
        FileHelper.deleteFileSafely(f);
        if(b.isHas_dir()) {
            S3Helper.Instance().downloadFileFromS3WithUINotify(S3Config.s3_book_path + "/" + bookId, "dir.info", f, tag);
        }else{

            DirInfo dir = new DirInfo();
            dir.setStampid(""+System.currentTimeMillis());
            List<Chapter> arry = new ArrayList<>();
            for(int i=0;i<b.getChapterCount();i++){
                Chapter c = new Chapter();
                c.setTitle("第"+(i+1)+"章");
                arry.add(c);
                c.setC_id(""+(i+1));
            }
            dir.setData(arry);

            // This branch needs no network, so the directory is saved synchronously and no
            // download event is raised.
            CacheHelper.saveDirToCacheSync(bookId,dir);
        }
    }

    @Override
    public void getChapterContentFromS3Asyncly(Chapter c,Object tag) {
        final Chapter chapter = c;
        // Downloads to a temporary .tt file next to the cache path. The callback then reads it as
        // UTF-8, formats it, writes the real cache entry and deletes the temporary file.
        final File f = new File(CacheHelper.chapterCachePath(bookId,chapter)+".tt");
        FileHelper.deleteFileSafely(f);

        S3Helper.Instance().downloadFileFromS3WithUINotify(S3Config.s3_book_path + "/" + bookId, chapter.getC_id(), f, tag, new S3DownloadTransListener(S3Helper.Instance(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {

                    CacheHelper.saveChapterCache(ContentUtils.formatParagraph(FileHelper.readFiletoString(f.getPath(),"utf-8")),bookId,chapter);
                    FileHelper.deleteFileSafely(f);

                } catch (FileNotFoundException e) {

                    // FileNotFoundException must be caught before its superclass IOException. A
                    // missing temporary file makes the callback return false, while other read
                    // errors are printed and the callback still returns true.
                    return false;
                } catch (IOException ee) {
                    ee.printStackTrace();
                }

                return true;
            }
        },true, XApp.getInstance().getResources().getString(R.string.ss_hint_parser_chapter)));
    }

}
