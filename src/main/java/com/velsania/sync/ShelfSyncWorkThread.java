/*
 * Runs bookshelf syncing on a dedicated HandlerThread driven by delayed messages. startWork starts
 * the thread, creates the handler on its looper and posts a load message; five minutes later that
 * schedules the first auto-sync check, which re-posts itself every 15 minutes and calls
 * doSyncShelfData once at least eight hours have passed since the last saved sync time.
 * doSyncShelfBook posts a sync request two minutes out, and stopWork posts a message that clears
 * pending work and quits the looper.
 */
package com.velsania.sync;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.utils.AppSettings;

import org.greenrobot.eventbus.EventBus;

public class ShelfSyncWorkThread extends HandlerThread {

    public ShelfSyncWorkThread() {
        super("t_shelf_sync_service", 1);
    }

    /**
     * LOAD and SAVE drive the thread's start and shutdown; ADD_TASK and AUTO_SYNC run the sync.
     */
    private final int MSG_LOAD = -1, MSG_SAVE = -2, MSG_ADD_TASK = 100, MSG_AUTO_SYNC = 101;

    private final class SyncWorkHandler extends Handler {

        public SyncWorkHandler(Looper looper, ShelfSyncWorkThread thread) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_TASK: {
                    ShelfDataSyncService.Instance().doSyncShelfData();
                }
                break;
                case MSG_AUTO_SYNC: {

                    // A null handler means MSG_SAVE has already run, so the self-rescheduling
                    // chain stops here.
                    if (mWorkHandler == null) break;

                    long lastSynTime = AppSettings.getInstance().getLastSyncTime();
                    // 8 * 3600 * 1000 = 28,800,000 ms; saveSyncTime runs only after a sync, so
                    // checks in between leave the timer unchanged.
                    if (System.currentTimeMillis() - lastSynTime >= 8 * 3600 * 1000) {//8H 触发一次
                        ShelfDataSyncService.Instance().doSyncShelfData();
                        AppSettings.getInstance().saveSyncTime();
                        XMessage xmsg = XMessage.obtain();
                        xmsg.what = MessageManager.MSG_FT_UI_SHELF_SYNC_SUCCESS;
                        EventBus.getDefault().post(xmsg);
                    }

                    // The check re-posts itself every 900,000 ms whether or not a sync ran.
                    mWorkHandler.sendEmptyMessageDelayed(MSG_AUTO_SYNC, 15 * 60 * 1000);//每隔 15分钟 判断一次
                }
                break;
                case MSG_LOAD: {
                    mWorkHandler.sendEmptyMessageDelayed(MSG_AUTO_SYNC, 5 * 60 * 1000);//5分钟后开始检测
                }
                break;
                case MSG_SAVE: {
                    try {
                        // Removing queued messages and nulling the handler stop further auto-sync
                        // posts before the looper quits; quitSafely on API 18+ lets messages
                        // already due finish, while quit discards them.
                        if (mWorkHandler != null) mWorkHandler.removeCallbacksAndMessages(null);
                        mWorkHandler = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            ShelfSyncWorkThread.this.quitSafely();
                        else
                            ShelfSyncWorkThread.this.quit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private boolean isStarted = false;
    private Handler mWorkHandler = null;

    public void doSyncShelfBook(String bookId, String sourceName) {

        Handler handler = mWorkHandler;
        // Requests are dropped when the thread was never started, has been stopped or is no longer
        // alive.
        if (!isStarted || handler == null || !isAlive()) return;

        Message msg = Message.obtain(null, MSG_ADD_TASK, new String[]{bookId, sourceName});
        handler.sendMessageDelayed(msg, 120 * 1000);
    }

    public void startWork() {
        if (isStarted) return;
        isStarted = true;
        start();
        // getLooper blocks until the started thread has prepared its looper and returns null if
        // the thread is not alive.
        Looper looper = getLooper();
        if (looper != null) {
            mWorkHandler = new SyncWorkHandler(looper, this);
            mWorkHandler.sendEmptyMessageDelayed(MSG_LOAD, 5 * 60 * 1000);
        }
    }

    public void stopWork() {
        if (mWorkHandler != null) mWorkHandler.sendEmptyMessage(MSG_SAVE);
        // The actual quit happens later on the work thread when MSG_SAVE is handled, so isAlive
        // can stay true briefly after this returns.
        isStarted = false;
    }
}
