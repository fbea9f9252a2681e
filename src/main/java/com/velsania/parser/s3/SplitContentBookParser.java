/*
 * Reads a book whose chapters are stored in S3 under the "s3_book/<bookId>" prefix as a
 * "split.dir" JSON index plus one ".p" file for each group of chapters. loadDir and the callback
 * in downloadListener both parse the index through processSplitDir and store the result in the
 * dirInfo field. processSplitChapterContent then reads that field to find which chapters belong to
 * a downloaded group file. The synchronous methods make up to three download attempts. The
 * asynchronous ones hand the transfer to S3Helper with a listener whose callback does the same
 * parsing on the file written to disk.
 */
package com.velsania.parser.s3;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.aws.s3.S3DownloadTransListener;
import com.aws.s3.S3Helper;
import com.velsania.CacheHelper;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.ContentHelper;
import com.velsania.ContentSplit;
import com.velsania.DirInfo;
import com.velsania.SplitDir;
import com.velsania.parser.BaseBookParser;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.milevia.PathUtil;
import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.FileHelper;

/**
 * Chapter text is never returned directly; each downloaded group file is handed to ContentHelper
 * together with the chapters the index maps to it.
 */
public class SplitContentBookParser extends BaseBookParser {
    public SplitContentBookParser(String bookid) {
        super(2, bookid);
    }

    /**
     * Parsed index shared by loadDir, the download callback and processSplitChapterContent. It
     * stays null until one of them succeeds or the cache supplies it.
     */
    private DirInfo dirInfo = null;

    /**
     * Throws DirectoryNotFoundException for an empty string or JSON that Gson cannot parse; parse
     * errors are logged and turned into null. Groups are flattened into one list, and each group's
     * position becomes the p_id of any chapter that lacks one. Example: groups [A,B] and [C] with
     * empty p_ids give A and B p_id "0" and C p_id "1".
     */
    private DirInfo processSplitDir(String str) throws DirectoryNotFoundException {
        SplitDir dir = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                dir = new Gson().fromJson(str, SplitDir.class);
            } catch (Exception e) {
                e.printStackTrace();
                dir = null;
            }
        }
        if (dir == null) {
            throw new DirectoryNotFoundException();
        }
        DirInfo dirInfo = new DirInfo();
        int pid = 0;
        List<Chapter> chapters = new ArrayList<>();
        for (ContentSplit split : dir.getData()) {
            for (Chapter chapter : split.getData()) {
                if (TextUtils.isEmpty(chapter.getP_id())) {
                    chapter.setP_id("" + pid);
                }
            }
            chapters.addAll(split.getData());
            // The counter advances once per group, even when every chapter in the group already
            // had a p_id, so a default p_id always equals the group's position.
            pid++;
        }
        // A split-directory result carries no third-party parser info.
        dirInfo.setParser_info(null);
        dirInfo.setStampid(dir.getStampid());
        dirInfo.setData(chapters);
        return dirInfo;
    }

    @Override
    public DirInfo loadDir(BookData bookInfo) throws NetErrorTimeoutException, DirectoryNotFoundException {
        String jsonData = null;
        boolean timeout = false;
        int retries = 0;
        // Stops at the first non-empty string or after three attempts. A missing resource aborts
        // at once as DirectoryNotFoundException, while timeouts are logged and retried.
        while (retries < 3 && TextUtils.isEmpty(jsonData)) {
            retries++;
            try {
                jsonData = S3Helper.Instance().downloadStringFromS3("s3_book/" + bookId, "split.dir");
            } catch (NetErrorResourceNotFoundException e) {
                throw new DirectoryNotFoundException();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
                timeout = true;
            }
        }
        // Timeout is reported only if no attempt returned data and at least one timed out. Empty
        // data without a timeout falls through to processSplitDir, which throws
        // DirectoryNotFoundException.
        if (TextUtils.isEmpty(jsonData) && timeout) {
            throw new NetErrorTimeoutException();
        }
        dirInfo = processSplitDir(jsonData);
        return dirInfo;
    }

    /**
     * Downloads the group file named by the chapter's p_id, deletes any earlier copy first, and
     * makes up to three attempts. A missing resource becomes ChapterContentNotFoundException. On
     * success it returns null and passes the file to processSplitChapterContent instead.
     */
    @Override
    public String getChapterContentFromS3(Chapter chapter) throws NetErrorTimeoutException, ChapterContentNotFoundException, DirectoryNotFoundException {
        String bookId = this.bookId;
        File tmpFile = new File(PathUtil.CACHE_PATH + "/" + bookId + "/" + chapter.getP_id() + ".p");
        FileHelper.deleteFile(tmpFile.getPath());
        boolean success = false;
        boolean timeout = false;
        int times = 0;
        while (times < 3 && !success) {
            times++;
            try {
                success = S3Helper.Instance().downloadS3File("s3_book/" + bookId, chapter.getP_id() + ".p", tmpFile);
            } catch (NetErrorResourceNotFoundException e) {
                throw new ChapterContentNotFoundException();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
                timeout = true;
                success = false;
            }
        }
        // Three outcomes: any success processes the file; failure with at least one timeout throws
        // NetErrorTimeoutException; failure where downloadS3File only returned false throws
        // ChapterContentNotFoundException.
        if (!success && timeout) {
            throw new NetErrorTimeoutException();
        }
        if (success) {
            processSplitChapterContent(bookId, chapter, tmpFile);
            return null;
        } else {
            throw new ChapterContentNotFoundException();
        }
    }

    /**
     * Looks for the index in three places in turn: the field, then the disk cache, then a fresh
     * loadDir. A freshly loaded index is cached only when isLoaded() is true. All index chapters
     * whose p_id equals the downloaded chapter's p_id are then passed with the file to
     * ContentHelper. For example, a chapter with p_id "1" selects every chapter of group 1.
     */
    private void processSplitChapterContent(String bookId, Chapter chapter, File tmpFile) throws DirectoryNotFoundException, NetErrorTimeoutException {
        if (dirInfo == null) {
            // Only the cache read is done under the lock; the network fallback below runs outside
            // it.
            synchronized (this) {
                dirInfo = CacheHelper.loadDirFromCacheSync(bookId);
            }
            if (dirInfo == null) {
                // loadDir ignores its BookData argument and uses this.bookId, so null is accepted.
                DirInfo dirInfo = loadDir(null);
                if (dirInfo != null && dirInfo.isLoaded()) {
                    CacheHelper.saveDirToCacheSync(this.bookId, dirInfo);
                    this.dirInfo = dirInfo;
                }
            }
        }
        // Reads the field once after the fill attempts, so the check and the loop below see the
        // same index.
        DirInfo dirInfo = this.dirInfo;
        if (dirInfo == null || !dirInfo.isLoaded()) {
            throw new DirectoryNotFoundException();
        }
        List<Chapter> splitChapters = new ArrayList<>();
        for (Chapter ch : dirInfo.getData()) {
            String pid = ch.getP_id();
            // Chapters with an empty p_id belong to no group file and are skipped.
            if (!TextUtils.isEmpty(pid)) {
                if (pid.equals(chapter.getP_id())) {
                    splitChapters.add(ch);
                }
            }
        }
        ContentHelper.processSplitContentFiles(bookId, splitChapters, tmpFile);
    }

    /**
     * Deletes the cached split.dir first. downloadListener's callback reads that same path, so a
     * stale file could otherwise be parsed.
     */
    @Override
    public void loadDirAsyncly(BookData bookInfo, Object notifyTarget) {
        File dirJsonFile = new File(CacheHelper.bookCachePath(bookId) + "/split.dir");
        FileHelper.deleteFileSafely(dirJsonFile);
        S3Helper.Instance().downloadFileFromS3WithUINotify("s3_book/" + bookId, "split.dir", dirJsonFile, notifyTarget, downloadListener);
    }

    /**
     * Uses the same temp path as the synchronous version. The listener's callback splits the
     * downloaded file through processSplitChapterContent.
     */
    @Override
    public void getChapterContentFromS3Asyncly(Chapter chapter, Object notifyTarget) {
        final File tmpFile = new File(PathUtil.CACHE_PATH + "/" + bookId + "/" + chapter.getP_id() + ".p");
        FileHelper.deleteFileSafely(tmpFile);
        S3Helper.Instance().downloadFileFromS3WithUINotify("s3_book/" + bookId, chapter.getP_id() + ".p", tmpFile, notifyTarget, new S3DownloadTransListener(
                S3Helper.Instance(),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        processSplitChapterContent(bookId, chapter, tmpFile);
                        return true;
                    }
                }, true,
                XApp.getInstance().getResources().getString(R.string.ss_hint_parser_chapter)
        ));
    }

    /**
     * One listener instance is shared by every directory download of this parser. Its callback
     * reads the split.dir file that loadDirAsyncly targets, parses it into dirInfo, caches it and
     * returns true. If reading fails, json stays null and processSplitDir throws
     * DirectoryNotFoundException out of call().
     */
    final TransferListener downloadListener = new S3DownloadTransListener(
            S3Helper.Instance(),
            new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    String json = null;
                    try {
                        json = FileHelper.readFiletoString(CacheHelper.bookCachePath(bookId) + "/split.dir", "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    dirInfo = processSplitDir(json);
                    if (dirInfo != null) {
                        CacheHelper.saveDirToCacheSync(bookId, dirInfo);
                    }
                    return dirInfo != null;
                }
            }, true,
            XApp.getInstance().getResources().getString(R.string.ss_hint_parser_dir));
}
