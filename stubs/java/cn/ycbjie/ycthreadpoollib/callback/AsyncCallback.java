// Stand-in for YCThreadPool's AsyncCallback (JitPack-only, not served): the result of a task that
// PoolThread.async ran on the pool, delivered on the Android main thread.
package cn.ycbjie.ycthreadpoollib.callback;

public interface AsyncCallback<T> {

    void onSuccess(T t);

    void onFailed(Throwable t);

    void onStart(String threadName);
}
