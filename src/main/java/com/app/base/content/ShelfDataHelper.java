/*
 * Keeps the user's favorite-book shelf in the local database and, for signed-in users, mirrors it
 * to a cloud store through DDBUtil; visitors only ever touch the local store. Write methods mostly
 * change the local copy first and then the remote one. Network and AWS failures are printed, and
 * they show up only in the boolean results of the methods that return one. The download methods
 * fetch cloud shelf records, sort them by most recent read, convert them to FavBook and
 * batch-insert them locally, then post message 261 on the default EventBus. checkBookUpdateInfo
 * refetches metadata for unfinished books and writes refreshed entries back through
 * createOrUpdateFavBooks.
 */
package com.app.base.content;

import android.text.TextUtils;

import com.app.base.XMessage;
import com.app.base.exception.AWSClientException;
import com.app.base.exception.AWSInitException;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.BookParamErrorException;
import com.app.base.exception.FormatUnsupportedException;
import com.app.base.exception.NetErrorResourceNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.aws.dao.AppUserDao;
import com.aws.dao.ShelfBookDao;
import com.aws.dao.ShelfBookDaoV2;
import com.aws.ddb.DDBUtil;
import com.milevia.bean.BookIds;
import com.milevia.db.BookData;
import com.milevia.db.FavBook;
import com.milevia.firebase.AccountSyncService;
import com.milevia.ui.XApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于管理书籍收藏
 */
public class ShelfDataHelper {
    public static final int PAGE_SIZE = 15;

    /**
     * Sorts the list in place by lastReadTime, descending, so the most recently read book comes
     * first. For example, times 5, 9, 7 become 9, 7, 5. Equal times compare as 0, and because
     * Collections.sort is stable, ties keep the order they were downloaded in. A null or empty
     * list is left untouched.
     */
    private static void sortShelfData(List<ShelfBookDao> shelfBookDaos) {
        if (shelfBookDaos == null || shelfBookDaos.isEmpty()) {
            return;
        }

        Collections.sort(shelfBookDaos, (b1, b2) -> {
            if (b1.getLastReadTime() > b2.getLastReadTime()) {
                return -1;
            } else {
                if (b1.getLastReadTime() < b2.getLastReadTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Same ordering as sortShelfData, applied to V2 records.
     */
    private static void sortShelfDataV2(List<ShelfBookDaoV2> shelfBookDaos) {
        if (shelfBookDaos == null || shelfBookDaos.isEmpty()) {
            return;
        }

        Collections.sort(shelfBookDaos, (b1, b2) -> {
            if (b1.getLastReadTime() > b2.getLastReadTime()) {
                return -1;
            } else {
                if (b1.getLastReadTime() < b2.getLastReadTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * A null or empty id is answered false without querying the database.
     */
    public static boolean isFavBook(String dbId) {
        if (TextUtils.isEmpty(dbId)) {
            return false;
        }
        return XApp.getInstance().getDBHelper().isFavBook(dbId);
    }

    /**
     * An empty id counts as success because there is nothing to delete. The local row is removed
     * for every account type; only signed-in users also get a remote delete of the record keyed by
     * dbId and userId. Any exception there makes the result false, but the local delete has
     * already happened. Visitors therefore always get true.
     */
    public static final boolean deleteBook(String dbId) {
        if (TextUtils.isEmpty(dbId)) {
            return true;
        }

        String uid = AccountSyncService.getCurrentUserID();

        XApp.getInstance().getDBHelper().deleteFavBookByDBId(uid, dbId);

        boolean ret = true;

        if (!AccountSyncService.isVisitor()) {
            try {
                ShelfBookDaoV2 s = new ShelfBookDaoV2();
                s.setDbId(dbId);
                s.setUserId(uid);
                DDBUtil.delete(s);
            } catch (NetErrorResourceNotFoundException e) {
                ret = false;
                e.printStackTrace();
            } catch (NetErrorTimeoutException e) {
                ret = false;
                e.printStackTrace();
            } catch (AWSInitException e) {
                ret = false;
                e.printStackTrace();
            } catch (AWSClientException e) {
                ret = false;
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }

        return ret;
    }


    /**
     * 删除收藏
     */
    public static final void deleteBooks(List<FavBook> favBooks) {

        // Local rows are removed in one batch before the remote call. Remote failures are only
        // printed, so the caller cannot tell whether the cloud still holds the books.
        if (favBooks == null || favBooks.isEmpty()) {
            return;
        }

        XApp.getInstance().getDBHelper().deleteFavBooks(favBooks);
        if (!AccountSyncService.isVisitor()) {
            try {
                List<ShelfBookDaoV2> s = new ArrayList<>();
                for (FavBook book : favBooks
                ) {
                    // If any conversion throws, control jumps to the catch blocks, so no remote
                    // delete is sent for any of the books.
                    s.add(FavBook.toServerShelfBook(book));
                }
                DDBUtil.batchDeleteShelf(s);
            } catch (NetErrorResourceNotFoundException e) {
                e.printStackTrace();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (AWSInitException e) {
                e.printStackTrace();
            } catch (AWSClientException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * 创建或更新收藏书籍
     */
    public static final void createOrUpdateFavBook(FavBook favBook) {
        if (favBook == null) {
            return;
        }

        // Visitors write locally only.
        if (AccountSyncService.isVisitor()) {
            XApp.getInstance().getDBHelper().createOrUpdateFavBook(favBook);
        } else {
            try {
                // For signed-in users the upload runs first. Its listed exceptions are printed and
                // execution continues, so the local write below happens even when the upload
                // failed.
                DDBUtil.saveOrUpdateDDB(FavBook.toServerShelfBook(favBook));
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (AWSInitException e) {
                e.printStackTrace();
            } catch (NetErrorResourceNotFoundException e) {
                e.printStackTrace();
            } catch (AWSClientException e) {
                e.printStackTrace();
            }

            XApp.getInstance().getDBHelper().createOrUpdateFavBook(favBook);
        }

    }

    /**
     * 批量创建或更新收藏书籍
     */
    public static final boolean createOrUpdateFavBooks(List<FavBook> favBooks) {
        // A null or empty list is reported as success.
        if (favBooks == null || favBooks.isEmpty()) {
            return true;
        }

        // Runs before the visitor check, so both branches persist locally.
        XApp.getInstance().getDBHelper().insertOrUpdateFavBookBatch(favBooks);
        if (AccountSyncService.isVisitor()) {
            return true;
        } else {
            List<ShelfBookDaoV2> shelfBookDaos = new ArrayList<>();
            for (FavBook b : favBooks) {
                shelfBookDaos.add(FavBook.toServerShelfBook(b));
            }

            try {
                // True only when the batch upload completes; any of the four caught exceptions
                // falls through to the false return below.
                DDBUtil.batchUploadShelf(shelfBookDaos);
                return true;
            } catch (NetErrorResourceNotFoundException e) {
                e.printStackTrace();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (AWSInitException e) {
                e.printStackTrace();
            } catch (AWSClientException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean downLoadShelf(AppUserDao appUserDao) {
        // Visitors and a null user report success without downloading anything.
        if (appUserDao == null || appUserDao.isVisitor()) {
            return true;
        }

        // When the AWS client is not ready, this starts its initialization with the tag
        // "synccloudshelf" and returns true; no data is fetched on this call.
        if (!XApp.getInstance().checkAWSClientState()) {
            XApp.getInstance().initAWSClient("synccloudshelf");
            return true;
        }

        List<ShelfBookDao> shelfBookDaos = new ArrayList<>();

        boolean ret = true;

        try {
            // If the download throws, addAll never runs, so the list stays empty and nothing is
            // written locally. The message is still posted and false is returned.
            shelfBookDaos.addAll(DDBUtil.downloadShelf(appUserDao));
            sortShelfData(shelfBookDaos);

        } catch (NetErrorResourceNotFoundException e) {
            ret = false;
            e.printStackTrace();
        } catch (NetErrorTimeoutException e) {
            ret = false;
            e.printStackTrace();
        } catch (AWSInitException e) {
            ret = false;
            e.printStackTrace();
        } catch (AWSClientException e) {
            ret = false;
            e.printStackTrace();
        }


        // Conversion keeps the sorted order, so the batch insert receives the most recently read
        // books first.
        if (!shelfBookDaos.isEmpty()) {
            List<FavBook> favBooks = new ArrayList<>();
            for (ShelfBookDao dao : shelfBookDaos) {
                favBooks.add(FavBook.createFromServerShelfDao(dao));
            }
            XApp.getInstance().getDBHelper().insertOrUpdateFavBookBatch(favBooks);
        }

        // Posted on both success and failure, after any local write.
        EventBus.getDefault().post(XMessage.obtain(261));

        return ret;
    }

    /**
     * Same flow as downLoadShelf, but using V2 records from downloadShelfV2.
     */
    public static boolean downLoadShelfV2(AppUserDao appUserDao) {
        if (appUserDao == null || appUserDao.isVisitor()) {
            return true;
        }

        if (!XApp.getInstance().checkAWSClientState()) {
            XApp.getInstance().initAWSClient("synccloudshelf");
            return true;
        }

        List<ShelfBookDaoV2> shelfBookDaos = new ArrayList<>();

        boolean ret = true;

        try {
            shelfBookDaos.addAll(DDBUtil.downloadShelfV2(appUserDao));
            sortShelfDataV2(shelfBookDaos);

        } catch (NetErrorResourceNotFoundException e) {
            ret = false;
            e.printStackTrace();
        } catch (NetErrorTimeoutException e) {
            ret = false;
            e.printStackTrace();
        } catch (AWSInitException e) {
            ret = false;
            e.printStackTrace();
        } catch (AWSClientException e) {
            ret = false;
            e.printStackTrace();
        }


        if (!shelfBookDaos.isEmpty()) {
            List<FavBook> favBooks = new ArrayList<>();
            for (ShelfBookDaoV2 dao : shelfBookDaos) {
                favBooks.add(FavBook.createFromServerShelfDao(dao));
            }
            XApp.getInstance().getDBHelper().insertOrUpdateFavBookBatch(favBooks);
        }

        EventBus.getDefault().post(XMessage.obtain(261));

        return ret;
    }


    public static final FavBook getFavBookById(String dbId) {
        // Returns null for a null or empty id without a database lookup.
        if (TextUtils.isEmpty(dbId)) {
            return null;
        }
        return XApp.getInstance().getDBHelper().getShelfBookById(dbId);
    }


    /**
     * 获得全部收藏书籍
     */
    public static List<FavBook> getAllShelfBooks(String uid) {
        return XApp.getInstance().getDBHelper().getAllShelfBooks(uid);
    }

    public static final List<FavBook> getShelfBooksFrom(String userId, int readFlag, int pageNo) {
        // The user id, readFlag and pageNo are passed to the database helper as given.
        return XApp.getInstance().getDBHelper().getShelfBooksFrom(userId, readFlag, pageNo);
    }


    public static void checkBookUpdateInfo() {

        List<FavBook> favBooks = getAllShelfBooks(AccountSyncService.getCurrentUserID());
        List<FavBook> newFavs = new LinkedList<>();
        List<BookData> newBookDatas = new ArrayList<>();

        // Finished books are skipped. Every other book is fetched from its source one at a time,
        // and a failure drops only that book.
        for (FavBook b : favBooks
        ) {
            if (b.isFinished()) {
                continue;
            }
            try {

                BookData result = BookContentFetcherCollection.getServerBook(b.getSrcId());
                if (result != null) {
                    newBookDatas.add(result);
                }

            } catch (BookParamErrorException e) {
                e.printStackTrace();
            } catch (FormatUnsupportedException e) {
                e.printStackTrace();
            } catch (NetErrorTimeoutException e) {
                e.printStackTrace();
            } catch (BookOffLineException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A single probe object is reused for every fetched book. Its dbId is rebuilt from title
        // and author so the fetched data can be matched back to a stored entry via indexOf.
        // Fetched books with no matching entry are dropped.
        FavBook tmp = new FavBook();
        tmp.setUid(AccountSyncService.getCurrentUserID());
        for (BookData newBookData :
                newBookDatas) {
            tmp.setDbId(BookIds.makeDbId(newBookData.getTitle(), newBookData.getAuthor()));
            int idx = favBooks.indexOf(tmp);
            if (idx >= 0) {
                // The new entry takes its metadata from the fresh fetch but copies the reading
                // progress from the stored entry, so a refresh does not reset the reader's
                // position.
                FavBook oldFav = favBooks.get(idx);
                FavBook newFav = FavBook.createFromFullBook(newBookData);
                newFav.setReadTime(oldFav.getReadTime());
                newFav.setReadChapterId(oldFav.getReadChapterId());
                newFav.setReadChapterName(oldFav.getReadChapterName());
                newFav.setReadChapterUrl(oldFav.getReadChapterUrl());
                newFav.setReadOffset(oldFav.getReadOffset());
                newFav.setUpdateTime(newBookData.getLastUpdateTime());

                // The newest chapter id is the first element of the latest-chapters list. A null
                // or empty list, or a null id, gives "", so the equals comparison below never sees
                // null.
                String newLastestId = newBookData.getLastestChapters() != null && !newBookData.getLastestChapters().isEmpty() ? newBookData.getLastestChapters().get(0).getId() : "";
                newLastestId = newLastestId == null ? "" : newLastestId;
                // The flag is set to 1 if the stored entry already has it set, if the update time
                // differs from the stored one, or if the newest chapter id differs from the one on
                // the stored entry.
                if (oldFav.getReadFlag() == 1
                        || newBookData.getLastUpdateTime()
                        != oldFav.getUpdateTime()
                        || !newLastestId.equals(oldFav.getLatestChapterId())
                ) {
                    newFav.setReadFlag(1);
                } else {
                    newFav.setReadFlag(0);
                }
                newFav.setLatestChapterId(newLastestId);
                newFavs.add(newFav);
            }
        }
        // Writes all refreshed entries in one batch: locally, and remotely for signed-in users. An
        // empty list returns early.
        createOrUpdateFavBooks(newFavs);

    }

}
