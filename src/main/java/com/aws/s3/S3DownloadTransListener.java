/*
 * Turns transfer callbacks into S3DownloadStateEvent objects posted on the default EventBus. Each
 * callback looks up the caller's callback id for the transfer id in S3Helper and posts nothing
 * when none is found. Terminal states drop that mapping; a completed transfer either reports
 * success at once or first runs an optional completion task, inline or on the app executor, and
 * reports that task's outcome instead. onError sorts the exception into a not-found, network or
 * generic failure state.
 */
package com.aws.s3;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.dynamodbv2.model.ResourceNotFoundException;
import com.velsania.ChapterContentNotFoundException;
import com.fenrivex.reader.XApp;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.NetErrorResourceNotFoundException;

import org.greenrobot.eventbus.EventBus;

public class S3DownloadTransListener implements TransferListener {
    S3Helper s3Helper;
    /**
     * Only a thrown exception counts as failure: the Boolean result is ignored on both paths, so a
     * task that returns false still ends in state_download_ok.
     */
    Callable<Boolean> completionTask;/*完成之前执行的任务*/
    boolean runAsync;       /*是否异步执行 */
    String loadingTip;   /*完成之前执行的任务 提示文本*/
    /**
     * With no completion task, a completed transfer posts state_download_ok directly; loadingTip
     * stays null.
     */
    public S3DownloadTransListener(S3Helper s3Helper) {
        this.s3Helper = s3Helper;
        this.completionTask=null;
        this.runAsync=false;
    }

    /**
     * runAsync chooses between running completionTask on the callback thread and on XApp's
     * executor; loadingTip is sent only on the async path.
     */
    public S3DownloadTransListener(S3Helper s3Helper, Callable<Boolean> completionTask,boolean runAsync,String loadingTip) {
        this.s3Helper = s3Helper;
        this.completionTask=completionTask;
        this.runAsync=runAsync;
        this.loadingTip=loadingTip;
    }

    /**
     * ResourceNotFoundException or NetErrorResourceNotFoundException gives
     * state_exception_res_404, TimeoutException gives state_exception_neterror and anything else
     * state_download_failed. Unlike onStateChanged, this leaves the id-to-callback mapping in
     * S3Helper in place.
     */
    @Override
    public void onError(int id, Exception e) {
        e.printStackTrace();
        final Object cbId = s3Helper.getObservable(id);
        S3DownloadStateEvent   event = null;
        if (e instanceof ResourceNotFoundException || e instanceof NetErrorResourceNotFoundException) {
            if (cbId != null) {
                event = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_res_404, cbId);
                event.id = id;
                EventBus.getDefault().post(event);
            }
        } else if (e instanceof TimeoutException) {
            if (cbId != null) {/*网速不好*/
                event = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_neterror, cbId);
                event.id = id;
                EventBus.getDefault().post(event);
            }
        } else {
            if (cbId != null) {/*其他错误统一作为下载失败返回*/
                event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_failed, cbId);
                event.id = id;
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Forwards each progress report of a registered transfer with the raw byte counts; nothing is
     * throttled or computed here.
     */
    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        final Object cbId = s3Helper.getObservable(id);
        if (cbId != null) {
            S3DownloadStateEvent event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_progress, cbId);
            event.bytesTotal = bytesTotal;
            event.bytesCurrent = bytesCurrent;
            event.id = id;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Only CANCELED, FAILED and COMPLETED produce events; every other state is ignored.
     */
    @Override
    public void onStateChanged(int id, TransferState state) {
        final Object cbId = s3Helper.getObservable(id);
        S3DownloadStateEvent event=null;
        if (cbId != null) {
            if (state.equals(TransferState.CANCELED)
                    || state.equals(TransferState.FAILED) ||
                    state.equals(TransferState.COMPLETED)) {
                // The mapping is removed before any event is posted or any completion task runs,
                // so the async callbacks below rely on the captured final cbId rather than a new
                // lookup.
                s3Helper.removeObservable(id);
                if (state.equals(TransferState.CANCELED)) {
                    event = new S3DownloadStateEvent(S3DownloadStateEvent.state_canceled, cbId);
                    event.cbId = cbId;
                    event.id = id;
                    EventBus.getDefault().post(event);
                } else if (state.equals(TransferState.FAILED)) {
                    event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_failed, cbId);
                    event.cbId = cbId;
                    event.id = id;
                    EventBus.getDefault().post(event);
                } else if (state.equals(TransferState.COMPLETED)) {
                    if(completionTask==null) {
                        event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, cbId);
                        event.cbId = cbId;
                        event.id = id;
                        EventBus.getDefault().post(event);
                    }else{
                        if(runAsync) {
                           final  XApp xApp=XApp.getInstance();

                            /*先显示加载提示，再异步执行完成前的任务*/
                            event = new S3DownloadStateEvent(S3DownloadStateEvent.state_set_loading_tip, cbId);
                            event.cbId = cbId;
                            event.id = id;
                            event.loading_tip=loadingTip;
                            EventBus.getDefault().post(event);
                            // The listener returns right after scheduling; the ok, 404 or failed
                            // event follows from onSuccess or onFailed once the task ends, so
                            // subscribers see state_set_loading_tip before the final state.
                            xApp.getExecutor().async(completionTask, new AsyncCallback<Boolean>() {
                                @Override
                                public void onStart(String message) {
                                }
                                @Override
                                public void onSuccess(Boolean result) {
                                    S3DownloadStateEvent event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, cbId);
                                    event.cbId = cbId;
                                    event.id = id;
                                    EventBus.getDefault().post(event);
                                }

                                @Override
                                public void onFailed(Throwable t) {
                                    // DirectoryNotFoundException and
                                    // ChapterContentNotFoundException map to 404 exactly as on the
                                    // inline path; any other throwable becomes
                                    // state_download_failed.
                                    if (t instanceof DirectoryNotFoundException || t instanceof ChapterContentNotFoundException) {
                                        /*出现404 当做404*/
                                        S3DownloadStateEvent event = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_res_404, cbId);
                                        event.cbId = cbId;
                                        event.id = id;
                                        EventBus.getDefault().post(event);
                                    } else {
                                        S3DownloadStateEvent event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_failed, cbId);
                                        event.cbId = cbId;
                                        event.id = id;
                                        EventBus.getDefault().post(event);
                                    }
                                }
                            });
                        }else{
                            // Runs the task inline, so onStateChanged does not return until it
                            // finishes; state_download_ok is posted only after call returns
                            // normally.
                            try {
                                completionTask.call();
                                event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_ok, cbId);
                                event.cbId = cbId;
                                event.id = id;
                                EventBus.getDefault().post(event);
                            } catch (Exception e) {/*出现异常则按类型发送404或失败*/
                                if (e instanceof DirectoryNotFoundException ||
                                        e instanceof ChapterContentNotFoundException) {
                                    /*出现404 当做404*/
                                    event = new S3DownloadStateEvent(S3DownloadStateEvent.state_exception_res_404, cbId);
                                    event.cbId = cbId;
                                    event.id = id;
                                    EventBus.getDefault().post(event);
                                } else {
                                    event = new S3DownloadStateEvent(S3DownloadStateEvent.state_download_failed, cbId);
                                    event.cbId = cbId;
                                    event.id = id;
                                    EventBus.getDefault().post(event);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
