/*
 * Runs book downloads on a background Looper thread: add, delete, load and save requests are
 * posted as messages to its handler, while the chapter fetching itself runs on a one-thread pool.
 * Each book is a DownloadSession kept in a map by database id. A WorkRunnable for a session finds
 * the missing chapters, fetches them one by one with a random pause, and reports progress and
 * results through the download manager. Calls begin with startWork, which loads saved books, and
 * end with stopWork, which saves the queued sessions and quits the thread. EventBus messages start
 * or stop the pool from the main thread, and the pool methods are synchronized so those calls and
 * the handler's do not overlap.
 */
package com.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.app.base.content.BookContentFetcherCollection;
import com.app.base.content.BookUtil;
import com.app.base.content.Chapter;
import com.app.base.content.ReadDirInfo;
import com.app.base.exception.BookOffLineException;
import com.app.base.exception.ChapterContentErrorException;
import com.app.base.exception.DirectoryNotFoundException;
import com.app.base.exception.NetErrorTimeoutException;
import com.app.base.utils.AndroidUtils;
import com.milevia.db.BookData;
import com.milevia.db.DownloadBook;
import com.milevia.ui.XApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadServiceThread extends HandlerThread {

    /**
     * Message codes for DownloadWorkHandler; only LOAD, SAVE, ADD_TASK and DELETE_TASK_BY_BOOKID
     * are handled there.
     */
    private final int MSG_LOAD = -1;
    private final int MSG_SAVE = -2;
    private final int MSG_PAUSE_BOOK = -3;
    private final int MSG_RESUME_BOOK = -4;
    private final int MSG_ADD_TASK = -5;
    private final int MSG_DELETE_TASK_BY_BOOKID = -6;
    ContentDownloadManager downloadManager;
    /**
     * Sessions keyed by database id that are waiting, running or kept after a stop. It is read and
     * changed from the handler thread, the pool worker and callers of getFirstTaskByBookId, hence
     * a concurrent map. A run that ends without an interrupt removes its session.
     */
    private Map<String, DownloadSession> mMessageQueue = new ConcurrentHashMap<String, DownloadSession>();
    /**
     * Rebuilt by doStartDownload and set to null by doStopDownload; null means downloads are
     * stopped, for example when the device was offline at load.
     */
    private ThreadPoolExecutor mThreadPool;
    /**
     * Gates addDownloadTask and deleteDownloadTask; set by startWork, cleared by stopWork.
     */
    private boolean isStarted = false;
    private Handler mWorkHandler = null;
    /**
     * One core and one maximum thread with an unbounded queue, so submitted runnables run one at a
     * time in submission order; the keep-alive is read as milliseconds.
     */
    private final static int mCorePoolSize = 1;
    private final static int mMaximumPoolSize = 1;
    private final static long mKeepAliveTime = 5;

    private final byte maxWordThreadCount = 2;

    public DownloadServiceThread(Context context, ContentDownloadManager downloadManager) {
        super("t_download_service", 1);
        this.downloadManager = downloadManager;
    }

    /**
     * Runs on the handler thread. Reuses the session for the task's database id or creates one,
     * and submits a new runnable unless the session is marked deleted, in which case the stale
     * entry is dropped. If the pool is null, the submit throws and the catch skips it, but the
     * session stays in the map for the next doStartDownload to submit.
     */
    private synchronized void doAddDownloadTask(final DownloadTask task) {
        if (task == null || task.isEmpty()) {
            return;
        }

        DownloadSession session = null;
        try {
            session = mMessageQueue.get(task.getDbId());
            if (session == null) {
                session = new DownloadSession(task.getDbId(), task.getSrcBookId());
                mMessageQueue.put(task.getDbId(), session);
            }

            if (!session.isDelete()) {
                task.setConsumed(false);
                mThreadPool.submit(new WorkRunnable(session));
                if (downloadManager != null) {
                    downloadManager.doBroadcastStateChanged(session.getDbId(), 0, session.getTotalNeedChapterCount());
                }
            } else {
                mMessageQueue.remove(task.getDbId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Broadcast even when the submit failed, so listeners see progress 0 of the session's
        // current total.
        if (session != null && downloadManager != null) {
            downloadManager.doBroadcastStateChanged(session.getDbId(), 0, session.totalNeedChapterCount);
        }
    }

    /**
     * Removing the session and marking it deleted stops its runnable at the next loop check and
     * makes queued runnables for it return at once. The stored record is deleted only by a
     * runnable that reaches its post-loop check with the flag set.
     */
    private void doDeleteTasksByBookId(String dbId) {
        if (dbId == null) return;
        DownloadSession session = null;
        try {
            session = mMessageQueue.remove(dbId);
            if (session != null) {
                session.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from MSG_LOAD. The pool is created first only when online; offline, sessions from the
     * database still go into the map and wait until a start message rebuilds the pool and submits
     * them all. Each loaded book is announced with progress 0 of 100 before its real total is
     * known.
     */
    private synchronized void doLoad() {
        // 初始化线程池 (before the saved sessions are submitted to it)
        if (AndroidUtils.isOnline(XApp.getInstance())) {
            doStartDownload();
        }
        List<DownloadBook> myQueue = XApp.getInstance().getDBHelper().loadAllDowloadBooks();
        if (myQueue != null && !myQueue.isEmpty()) {
            try {
                for (DownloadBook data : myQueue) {
                    if (data != null) {
                        DownloadSession session = new DownloadSession(data.getDbId(), data.getSrcId());
                        mMessageQueue.put(data.getDbId(), session);
                        if (mThreadPool != null) {
                            mThreadPool.submit(new WorkRunnable(session));
                        }
                        if (downloadManager != null) {
                            downloadManager.doBroadcastStateChanged(data.getDbId(), 0, 100);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 开始下载 线程池不存在或已关闭时重新创建线程池，并重新提交队列中的任务
     */
    private synchronized void doStartDownload() {
        if (mThreadPool != null) {
            // A pool that is still running is kept; only a shut down pool is dropped and
            // replaced, so work never runs on two pools at once.
            if (mThreadPool.isShutdown()) {
                mThreadPool = null;
            }
        }
        if (mThreadPool == null) {
            mThreadPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.AbortPolicy());
            // Resubmits every session in the map, including ones kept after a stop interrupted
            // them.
            for (DownloadSession session : mMessageQueue.values()) {
                mThreadPool.submit(new WorkRunnable(session));
            }
        }
    }

    /**
     * 停止下载 线程池在运行中则立即关闭，并将线程池设置为null
     */
    private synchronized void doStopDownload() {
        try {
            if (mThreadPool != null) {
                if (!mThreadPool.isShutdown() || mThreadPool.isTerminating()) {
                    mThreadPool.shutdownNow();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even if shutdown threw, so the next start builds a new pool.
        mThreadPool = null;
    }

    // 下载 章节选择，跳过己下载过的章节
    private void loadSessionDownloadChapters(DownloadSession session) throws Exception {
        int totalNeedChapterCount = 0;

        List<Chapter> list = new ArrayList<Chapter>();
        List<Chapter> currentDirectoryChapter = new ArrayList<Chapter>();
        try {

            // 加载书籍，并从缓存获取完整目录
            BookData book = BookUtil.loadBookForDownload(session.getSrcBookId(), "download");

            session.setDownloadBook(book);

            ReadDirInfo info = BookContentFetcherCollection.getContentFetcher(session
                    .getSrcBookId()).getFullDirectoryFromPrimaryCacheSync(book);
            if (info != null && info.isHasLoaded()) {
                currentDirectoryChapter.addAll(info.getChapterList());
            }
        } catch (DirectoryNotFoundException e) {
            e.printStackTrace();
            // 章节目录获取失败
        } catch (Exception e) {
            // 其它错误
            e.printStackTrace();
        }

        for (Chapter chapter : currentDirectoryChapter) {
            if (chapter.isVolume()) {
                continue;
            }

            ++totalNeedChapterCount;

            if (!BookContentFetcherCollection.hasChapterCached(session.getDownloadBook(), chapter)) {
                list.add(chapter);
            }
        }

        int count = list.size();
        // 设置总章节数量
        session.chapters.clear();
        session.chapters.addAll(list);
        session.getDownloadStateData().downloading();
        session.updateStateData(totalNeedChapterCount, count);

        if (downloadManager != null) {
            downloadManager.doBroadcastStateChanged(session.getDbId(), session.totalNeedChapterCount - count, session.totalNeedChapterCount);
        }
    }

    // 根据下载结果通知下载状态 完成 或 失败
    private boolean updateDownloadSession(DownloadSession session, boolean downloadEnd, int errorCount,
                                          List<Chapter> unDownloadedChapters) {
        // Always returns true. Only a run that ends with nothing left, no chapter errors and a
        // non-empty directory reports success and deletes the saved record. Any other outcome
        // keeps the record.
        if (unDownloadedChapters.isEmpty()) {
            if (downloadEnd) {
                if (errorCount == 0 && session.totalNeedChapterCount > 0) {// 全部下载完成
                    if (downloadManager != null) {
                        downloadManager.doBroadcastFinished(session.getDbId(), true);
                    }
                    XApp.getInstance().getDBHelper().deleteDownloadBook(session.getDbId());

                } else if (errorCount >= session.totalNeedChapterCount) {
                    if (downloadManager != null) {
                        downloadManager.doBroadcastFinished(session.getDbId(), false);
                    }
                } else {// 下载失败较少
                    if (downloadManager != null) {
                        downloadManager.doBroadcastFinished(session.getDbId(), false);
                    }
                }
                return true;
            } else {
                return true;
            }

        } else { // 还有需要下载的章节
            if (downloadManager != null) {
                downloadManager.doBroadcastFinished(session.getDbId(), false);
            }
        }

        return true;
    }

    /**
     * Callable from any thread; the task is handled 20 ms later on the service thread. Requests
     * before startWork or after stopWork are dropped.
     */
    public void addDownloadTask(DownloadTask task) {
        if (isStarted) {
            if (mWorkHandler != null) {
                Message message = Message.obtain(mWorkHandler, MSG_ADD_TASK, task);
                mWorkHandler.sendMessageDelayed(message, 20);
            }
        }
    }

    /**
     * Same gating and delay as addDownloadTask; the handler also broadcasts the deletion after
     * removing the session.
     */
    public void deleteDownloadTask(String dbId) {
        if (isStarted) {
            if (mWorkHandler != null) {
                Message message = Message.obtain(null, MSG_DELETE_TASK_BY_BOOKID, dbId);
                mWorkHandler.sendMessageDelayed(message, 20);
            }
        }
    }

    /**
     * Returns the session's own state object, not a copy, so later progress updates show through
     * it; null for an unknown id or a session marked deleted.
     */
    public RemoteDownloadState getFirstTaskByBookId(String dbId) {
        if (dbId == null) return null;

        DownloadSession session = null;
        try {
            session = mMessageQueue.get(dbId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (session == null || session.isDelete()) {
            return null;
        }

        return session.getDownloadStateData();
    }

    // 接收 EventBus 消息，启动或停止下载线程池
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(Message msg) {

        // Runs on the main thread through EventBus: code 1537 rebuilds the pool and resubmits
        // queued sessions, 1538 shuts it down, and other codes are ignored.
        switch (msg.what) {
            case 1537:
                doStartDownload();
                break;
            case 1538:
                doStopDownload();
                break;
        }
    }

    public void startWork() {

        EventBus.getDefault().register(this);

        if (!isStarted) {
            isStarted = true;
            // start() must come before getLooper(), which waits until the new thread has its
            // looper; MSG_LOAD is then queued ahead of task requests, which are delayed 20 ms.
            start();
            Looper looper = getLooper();
            if (looper != null) {
                mWorkHandler = new DownloadWorkHandler(looper, this);
                mWorkHandler.sendEmptyMessage(MSG_LOAD);
            }
        }
    }

    /**
     * Saving and shutdown happen later on the service thread. Clearing downloadManager at once
     * stops every further broadcast, since each is guarded by a null check, and clearing isStarted
     * drops new requests.
     */
    public void stopWork() {
        if (mWorkHandler != null) {
            mWorkHandler.sendEmptyMessage(MSG_SAVE);
        }
        isStarted = false;
        downloadManager = null;

        EventBus.getDefault().unregister(this);
    }

    /**
     * Every request runs here one after another on the service thread, so add, delete, load and
     * save never interleave with each other.
     */
    private final class DownloadWorkHandler extends Handler {

        public DownloadWorkHandler(Looper looper, DownloadServiceThread downloadServiceThread) {
            super(looper);
        }

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_TASK:
                    doAddDownloadTask((DownloadTask) msg.obj);
                    break;

                case MSG_DELETE_TASK_BY_BOOKID:
                    doDeleteTasksByBookId((String) msg.obj);
                    if (downloadManager != null) {
                        downloadManager.doBroadcastDeleted((String) msg.obj);
                    }
                    break;

                case MSG_LOAD:
                    doLoad();
                    break;
                case MSG_SAVE:
                    // Every session still in the map, running or waiting, is written back so the
                    // next doLoad restores it.
                    Set<String> keys = mMessageQueue.keySet();
                    for (String id : keys) {
                        DownloadSession session = mMessageQueue.get(id);
                        if (session != null) {
                            XApp.getInstance().getDBHelper()
                                    .insertOrUpdateDownloadBook(session.getDbId(), session.getSrcBookId());
                        }
                    }
                    doStopDownload();
                    mMessageQueue.clear();
                    // Pending add or delete messages are dropped, so none runs after the save.
                    mWorkHandler.removeCallbacksAndMessages(null);
                    mWorkHandler = null;
                    try {
                        // quitSafely exists only from API 18, hence the version check; older
                        // systems use quit.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            quitSafely();
                        } else {
                            quit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Downloads one session on the pool thread. Several runnables can hold the same session; each
     * recomputes the missing chapters when it starts.
     */
    private class WorkRunnable implements Runnable {
        DownloadSession session = null;

        WorkRunnable(DownloadSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            if (session == null) return;
            if (session.isDelete()) {
                mMessageQueue.remove(session.getDbId());
                return;
            }

            // 标记为下载中，并加载需要下载的章节
            session.startDownload();
            try {
                loadSessionDownloadChapters(session);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 循环尝试，直至出错或直至所有章节完毕！
            List<Chapter> unDownloadedChapters = new ArrayList<Chapter>();
            // Works on a copy, so removing chapters does not change session.chapters.
            unDownloadedChapters.addAll(session.chapters);

            final int sleepSecs = 8;
            int errorCount = 0;
            int progressCount = 0;
            int maxProgressCount = 2;
            // Pause and delete flags are checked once per chapter, so a delete takes effect only
            // after the current fetch and its pause.
            while (!session.isPausing() && !session.isDelete() && !unDownloadedChapters.isEmpty()) {
                Chapter chapter = unDownloadedChapters.remove(0);

                try {
                    BookContentFetcherCollection.getChapterContentFromNetSync(session.getDownloadBook(),
                            chapter);
                    try {
                        // Pacing between successful fetches: nextInt(30) gives 0 to 29, so the
                        // sleep is 8000 to 37000 ms. An interrupt from stopping the pool ends the
                        // loop; any other interrupt only cuts the pause short.
                        int sleep = (sleepSecs + (new Random(System.currentTimeMillis())).nextInt(30)) * 1000;
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        ThreadPoolExecutor pool = mThreadPool;
                        if (pool == null || pool.isShutdown()) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    System.gc();
                    // State data is updated only after a success, as total minus chapters left, so
                    // chapters skipped by errors are counted as done at the next success.
                    session.updateStateData(session.totalNeedChapterCount, unDownloadedChapters.size());
                } catch (NetErrorTimeoutException e) {
                    // Timeouts, content and directory failures count as errors; the chapter is
                    // skipped.
                    ++errorCount;
                    e.printStackTrace();
                } catch (ChapterContentErrorException e) {
                    ++errorCount;
                    e.printStackTrace();
                } catch (BookOffLineException e) {
                    // An offline book marks the session deleted, which ends the loop and then
                    // deletes the stored record; EventBus message 278 carries the database id and
                    // book title.
                    e.printStackTrace();
                    session.delete();

                    Message msg2 = Message.obtain(null, 278);
                    msg2.obj = new String[]{session.getDbId(), session.getDownloadBook().getTitle()};
                    EventBus.getDefault().post(msg2);
                } catch (DirectoryNotFoundException e) {
                    ++errorCount;
                    e.printStackTrace();
                } catch (Exception e) {
                    // 其它错误则结束本次下载
                    break;
                }

                // The per-chapter broadcast begins only with the third processed chapter; the
                // first two rely on the broadcast from loading. Example: third chapter, total 8, 2
                // left, reports 6 of 8.
                progressCount++;
                if (progressCount > maxProgressCount) {
                    if (downloadManager != null && !session.isDelete()) {
                        downloadManager.doBroadcastStateChanged(session.getDbId(), session.totalNeedChapterCount - unDownloadedChapters.size(), session.totalNeedChapterCount);
                    }
                }
            }

            // 退出循环后，已删除的任务需清除下载记录
            if (session != null) {
                // The stored record is deleted here, after the loop, not when the session is first
                // marked.
                if (session.isDelete()) {
                    mMessageQueue.remove(session.getDbId());
                    if (downloadManager != null) {
                        downloadManager.doBroadcastDeleted(session.getDbId());
                    }
                    try {
                        XApp.getInstance().getDBHelper().deleteDownloadBook(session.getDbId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!Thread.currentThread().isInterrupted()) {
                    // 被停止中断的任务保留在队列中，重新启动时再次提交
                    mMessageQueue.remove(session.getDbId());
                }
            }

            // Called after every run, including deleted and interrupted ones; it reports failure
            // whenever chapters remain.
            updateDownloadSession(session, true, errorCount, unDownloadedChapters);
            unDownloadedChapters.clear();
        }
    }
}
