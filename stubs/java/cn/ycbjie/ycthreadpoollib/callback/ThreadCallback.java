// Stand-in for YCThreadPool's ThreadCallback (JitPack-only, not served): pool-wide task events,
// called on the worker thread that runs the task.
package cn.ycbjie.ycthreadpoollib.callback;

public interface ThreadCallback {

    void onStart(String threadName);

    void onCompleted(String threadName);

    void onError(String threadName, Throwable t);
}
