/*
 * Bound Android service that runs content downloads on a worker thread and reports their state to
 * clients through AIDL callbacks. Clients bind with an intent whose action is this class's name.
 * Through the binder they add, query or delete tasks and register callbacks, and each call is
 * forwarded to the worker created in onCreate. The worker receives this service, giving it the
 * public broadcast methods. Each broadcast is posted to the main thread and delivered to every
 * registered callback. onDestroy kills the callback list and stops the worker, after which binder
 * calls do nothing or return null.
 */
package com.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class ContentDownloadManager extends Service {

    /**
     * Volatile because binder calls run on binder threads while onCreate and onDestroy write it on
     * the main thread. Readers copy it to a local before the null check.
     */
    private volatile DownloadServiceThread mServiceThread;

    /**
     * Tracks clients by binder and drops those whose process dies. beginBroadcast and
     * finishBroadcast must be paired and not nested, which running every broadcast on the main
     * looper ensures.
     */
    private final RemoteCallbackList<IDownloadStateCallBack> callBackList = new RemoteCallbackList<>();

    /**
     * Posted to the main looper so a call from any thread never overlaps another broadcast.
     */
    public void doBroadcastStateChanged(String mId, int state,  int progress){
        new Handler(Looper.getMainLooper()).post(()->{
            try {
                final int n = callBackList.beginBroadcast();
                for (int i=0; i<n; i++) {
                    IDownloadStateCallBack tmp = callBackList.getBroadcastItem(i);
                    try {
                        tmp.onDownloadStateChanged(mId, state, progress);
                    } catch (RemoteException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                // Must follow the loop to release the broadcast, or the next beginBroadcast would
                // fail.
                callBackList.finishBroadcast();
            }catch (Exception ignore){

            }
        });
    }

    /**
     * Uses the same delivery pattern as doBroadcastStateChanged to report the final success flag.
     * Errors outside the per-client loop are printed here instead of ignored.
     */
    public void doBroadcastFinished(String mId, boolean success){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    final int n = callBackList.beginBroadcast();
                    for (int i=0; i<n; i++) {
                        IDownloadStateCallBack tmp = callBackList.getBroadcastItem(i);
                        try {
                            tmp.onDownloadStateFinished(mId, success);
                        } catch (RemoteException | RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    callBackList.finishBroadcast();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tells every registered client that the task with this ID was removed, using the same posted,
     * one-at-a-time broadcast.
     */
    protected void doBroadcastDeleted(String mId){
        new Handler(Looper.getMainLooper()).post(()->{
            try {
                final int n = callBackList.beginBroadcast();
                for (int i=0; i<n; i++) {
                    IDownloadStateCallBack tmp = callBackList.getBroadcastItem(i);
                    try {
                        tmp.onDownloadDeleted(mId);
                    } catch (RemoteException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                callBackList.finishBroadcast();
            }catch (Exception ignore){
            }



        });
    }

    /**
     * Binder handed to clients. Its methods only forward to helpers that read mServiceThread once.
     */
    private final IBinder mBinder =  new IContentDownloadManager.Stub(){

        @Override
        public void addNewTask(String bookItem, String contentUrl) throws RemoteException {
            // A new task is built on every call; nothing here filters duplicates for the same
            // book.
            DownloadTask task = new DownloadTask(bookItem, contentUrl);
            doAddTask(task);
        }

        @Override
        public RemoteDownloadState getDownloadState(String bookItemID) throws RemoteException {
            // Returns null when the worker is gone, otherwise the worker's first task for that
            // book ID.
            return getDownloadTaskByBookId(bookItemID);
        }

        @Override
        public void deleteDownloadTask(String bookItemID) throws RemoteException {
            doDeleteDownloadTask(bookItemID);
        }
        @Override
        public void registerCallBack(IDownloadStateCallBack callBack) throws RemoteException {
            // Null callbacks are ignored instead of registered.
            if(callBack != null){
                callBackList.register(callBack);
            }
        }

        @Override
        public void unregisterCallBack(IDownloadStateCallBack callBack) throws RemoteException {
            if(callBack != null){
                callBackList.unregister(callBack);
            }
        }
    };

    /**
     * The local copy keeps the null check and the call on one reference, even if onDestroy clears
     * the field in between. A null task or a missing worker drops the request silently.
     */
    private void doAddTask(DownloadTask task){
        DownloadServiceThread thread = mServiceThread;
        if(thread != null && task != null){
            thread.addDownloadTask(task);
        }
    }

    private RemoteDownloadState getDownloadTaskByBookId(String bookID){
        DownloadServiceThread thread = mServiceThread;
        if(thread != null){
            return thread.getFirstTaskByBookId(bookID);
        }
        return null;
    }

    public void doDeleteDownloadTask(String id){
        DownloadServiceThread thread = mServiceThread;
        // Null or empty IDs are ignored.
        if(thread != null && !TextUtils.isEmpty(id)){
            thread.deleteDownloadTask(id);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action equals this class's full name gets the binder. A null or
        // different action receives null, so that client gets no binder.
        if(ContentDownloadManager.class.getName().equals(intent.getAction())){
            return mBinder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The worker gets the application context and this service, then starts before any binder
        // call can reach it.
        mServiceThread = new DownloadServiceThread(getApplicationContext(), this);
        mServiceThread.startWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Killing the list first unregisters every callback, so broadcasts that are already posted
        // reach no one.
        callBackList.kill();
        if(mServiceThread != null){
            mServiceThread.stopWork();
        }
        // Cleared after stopWork so later binder calls see null and do nothing.
        mServiceThread = null;
    }
}
