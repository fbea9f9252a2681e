/*
 * Fetches books whose metadata comes from DynamoDB and whose chapter text arrives in batches, some
 * of it AES-encrypted. getBook loads and checks the metadata, and getSplitDirectoryFromNetSync
 * fetches one directory page along with the link to the next. getChapterContentFromNetAndSaveSync
 * finds the requested chapter in the directory from getDirectoryFromPrimaryCacheSync and requests
 * the batch that its p_id names. It then passes every chapter of that batch to saveChapterCache,
 * which resolves the key for the chapter's mode, decrypts when needed and writes plain text
 * through saveCache.
 */
package com.app.base.content.s3;

import android.text.TextUtils;

import com.app.base.content.BaseBookContentFetcher;
import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookSource;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.exception.AWSInitException;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.vo.ListMsg;
import com.aws.dao.BookDataDao;
import com.aws.dao.xdata.XKeyDao;
import com.aws.ddb.DDBUtil;
import com.milevia.db.BookData;
import com.milevia.service.AppRepo;
import com.milevia.xw.ui.util.AppSettings;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;

public class S3SplitBookContentFetcher extends BaseBookContentFetcher {
    public S3SplitBookContentFetcher() {
        super(BookSource.BOOK_SRC_S3_SPLIT);
    }

    @Override
    public BookData getBook(String bookId) throws BookParamErrorException, FormatUnsupportedException, NetErrorTimeoutException, BookOffLineException {
        // Failures become the declared exceptions: a missing resource or a bad parameter gives
        // BookParamErrorException, and anything unexpected gives NetErrorTimeoutException.
        try {
            BookDataDao bookDataDao = DDBUtil.loadBookData(bookId);
            if (bookDataDao == null) {
                throw new BookOffLineException(bookId);
            }
            BookData bookData = BookData.fromBookDao(bookDataDao);
            // A record that fails the shared metadata check is treated the same as a missing one.
            if (BookContentFetcherCollection.checkBookMetaValided(bookData)) {
                return bookData;
            }
            throw new BookOffLineException(bookId);
        } catch (NetErrorResourceNotFoundException ee) {
            throw new BookParamErrorException(bookId);
        } catch (BookParamErrorException e) {
            throw new BookParamErrorException(bookId);
        } catch (BookOffLineException e) {
            // Rethrown unchanged; without this catch, the offline errors raised inside the try
            // would fall into the generic catch and be reported as timeouts.
            throw e;
        } catch (Exception e) {
            throw new NetErrorTimeoutException();
        }
    }


    @Override
    public boolean checkBookMetaDataValided(BookData bookData) {
        return true;
    }

    /**
     * Mode 0 stores the content as given, while other modes first decrypt it with the key for that
     * mode, taken from AppSettings or, when absent there, from DynamoDB. A missing key record
     * gives NetErrorTimeoutException; a key that can't be obtained, a failed decryption or an
     * empty result gives ChapterContentErrorException.
     */
    private void saveChapterCache(BookData book, Chapter chapter, S3ChapterContent chapterContent) throws NetErrorTimeoutException, ChapterContentErrorException {
        String content = chapterContent.getContent();
        int mode = chapterContent.getMode();
        if (mode != 0) {
            String key = AppSettings.getInstance().getXModeKey(mode);
            if (TextUtils.isEmpty(key)) {
                try {
                    XKeyDao xKeyDao = DDBUtil.loadXKeyForMode(chapterContent.getMode());
                    if (xKeyDao == null) {
                        throw new NetErrorTimeoutException();
                    }
                    key = xKeyDao.getXdata();
                } catch (AWSInitException e) {
                    e.printStackTrace();
                } catch (NetErrorTimeoutException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(key)) {
                throw new ChapterContentErrorException(chapter);
            }
            try {
                content = XS.decrypt(key, content);

            } catch (InvalidKeyException e1) {
                e1.printStackTrace();
                throw new ChapterContentErrorException(chapter);
            }
        }
        // Applies to mode 0 too, so an empty plain chapter is never cached.
        if (TextUtils.isEmpty(content)) {
            throw new ChapterContentErrorException(chapter);
        }

        saveCache(book, chapter, content);

    }

    @Override
    public void getChapterContentFromNetAndSaveSync(BookData book, Chapter chapter) throws ChapterContentErrorException, NetErrorTimeoutException, BookOffLineException, DirectoryNotFoundException, BookParamErrorException, FormatUnsupportedException {
        if (chapter == null || TextUtils.isEmpty(chapter.getId())) {
            throw new ChapterContentErrorException(chapter);
        }
        final String cId = chapter.getId();
        Chapter firstChapter = null;
        // Passing null reads the primary cached directory; the matched chapter's p_id decides
        // which batch is requested.
        ReadDirInfo readDirInfo = getDirectoryFromPrimaryCacheSync(book, null);
        for (Chapter item : readDirInfo.getChapterList()) {
            if (cId.equals(item.id)) {
                firstChapter = item;
                break;
            }

        }
        // Checked after the search, so an empty directory fails here rather than at get(0) below.
        if (readDirInfo.getChapterList().isEmpty()) {
            throw new ChapterContentErrorException(firstChapter);
        }
        // A chapter missing from the directory falls back to the first entry, whose batch is then
        // requested; the requested id then matches nothing in that batch, so every chapter is
        // deferred and the batch is cached in its original order.
        if (firstChapter == null) {
            firstChapter = readDirInfo.getChapterList().get(0);
        }
        ListMsg<S3ChapterContent> contentBatch = new AppRepo().batchChapterContent(book.srcId, firstChapter.p_id);
        if (contentBatch == null || contentBatch.getData() == null) {
            throw new ChapterContentErrorException(firstChapter);
        }
        // Chapters from the requested one onward are cached at once, the earlier ones afterwards
        boolean canCache = false;
        List<Object[]> tmp = new ArrayList<>();
        // Example: a batch c1, c2, c3, c4 with c3 requested is cached as c3, c4, c1, c2. A failure
        // in saveChapterCache ends the method, so a bad earlier chapter can't stop the requested
        // one from being stored.
        for (S3ChapterContent v : contentBatch.getList()) {
            Chapter chapter1 = new Chapter();
            String title = v.getTitle();
            chapter1.setName(title);
            chapter1.setId(v.getChapterId());
            chapter1.setVol(false);
            // Batch chapters get no URL; their text comes from the batch itself.
            chapter1.setUrl("");
            if (chapter1.getId().equals(cId)) {
                canCache = true;
            }
            if (canCache) {
                saveChapterCache(book, chapter1, v);
            } else {
                tmp.add(new Object[]{v, chapter1});
            }
        }
        for (Object[] objects : tmp) {
            S3ChapterContent content = (S3ChapterContent) objects[0];
            Chapter chapter1 = (Chapter) objects[1];
            saveChapterCache(book, chapter1, content);
        }
    }

    @Override
    public ReadDirInfo getSplitDirectoryFromNetSync(BookData book, String splitId) throws NetErrorTimeoutException, DirectoryNotFoundException, BookOffLineException {
        // An empty split id returns null without a request.
        if (!TextUtils.isEmpty(splitId)) {
            ListMsg<Chapter> chapterSplitDirInfo = new AppRepo().splitDirInfo(book.srcId, splitId);
            if (chapterSplitDirInfo == null) {
                throw new DirectoryNotFoundException(book.srcId);
            }
            // Each page gets a fresh ReadDirInfo holding only its own chapters, and the response's
            // next value is stored as the following split to fetch.
            ReadDirInfo readDirInfo = ReadDirInfo.create(book, parser.getDefaultDirPath());
            readDirInfo.setNextSplitDir(chapterSplitDirInfo.getNext());
            readDirInfo.addData(chapterSplitDirInfo.getData());
            return readDirInfo;
        } else {
            return null;
        }
    }


    @Override
    protected boolean preParseChapterContent(String url, Document document) throws BookOffLineException {
        return true;
    }

    @Override
    public boolean isSupportExchangeSourceCache() {
        return false;
    }


}
