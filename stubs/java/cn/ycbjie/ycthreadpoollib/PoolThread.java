// Stand-in for YCThreadPool's PoolThread (JitPack-only, not served), over java.util.concurrent.
// A fixed or cached pool runs the tasks; setName/setDelay apply to the next task the calling thread
// hands in. async() runs a Callable on the pool and reports onStart, onSuccess or onFailed to its
// AsyncCallback on the Android main thread; the pool's ThreadCallback hears of every task on the
// worker thread.
package cn.ycbjie.ycthreadpoollib;

import android.os.Handler;
import android.os.Looper;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;
import cn.ycbjie.ycthreadpoollib.callback.ThreadCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class PoolThread {

    private static final String DEFAULT_NAME = "PoolThread";

    private static ScheduledExecutorService delayer;

    private final ExecutorService pool;
    private final ThreadCallback callback;
    private final ThreadLocal<String> nextName = new ThreadLocal<>();
    private final ThreadLocal<Long> nextDelayMs = new ThreadLocal<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PoolThread(ExecutorService pool, ThreadCallback callback) {
        this.pool = pool;
        this.callback = callback;
    }

    /** Names the next task handed in from this thread. */
    public PoolThread setName(String name) {
        nextName.set(name);
        return this;
    }

    /** Delays the next task handed in from this thread. */
    public PoolThread setDelay(long time, TimeUnit unit) {
        nextDelayMs.set(Math.max(0L, unit.toMillis(time)));
        return this;
    }

    /** Runs the task on the pool. */
    public void execute(final Runnable runnable) {
        final String name = takeName();
        submit(new Runnable() {
            @Override
            public void run() {
                String old = Thread.currentThread().getName();
                Thread.currentThread().setName(name);
                if (callback != null) {
                    callback.onStart(name);
                }
                try {
                    runnable.run();
                    if (callback != null) {
                        callback.onCompleted(name);
                    }
                } catch (Throwable t) {
                    if (callback != null) {
                        callback.onError(name, t);
                    }
                } finally {
                    Thread.currentThread().setName(old);
                }
            }
        });
    }

    /** Runs the callable on the pool; its result or failure goes to the callback on the main thread. */
    public <T> void async(final Callable<T> callable, final AsyncCallback<T> asyncCallback) {
        final String name = takeName();
        submit(new Runnable() {
            @Override
            public void run() {
                String old = Thread.currentThread().getName();
                Thread.currentThread().setName(name);
                if (callback != null) {
                    callback.onStart(name);
                }
                if (asyncCallback != null) {
                    mainHandler.post(() -> asyncCallback.onStart(name));
                }
                try {
                    final T result = callable.call();
                    if (callback != null) {
                        callback.onCompleted(name);
                    }
                    if (asyncCallback != null) {
                        mainHandler.post(() -> asyncCallback.onSuccess(result));
                    }
                } catch (final Throwable t) {
                    if (callback != null) {
                        callback.onError(name, t);
                    }
                    if (asyncCallback != null) {
                        mainHandler.post(() -> asyncCallback.onFailed(t));
                    }
                } finally {
                    Thread.currentThread().setName(old);
                }
            }
        });
    }

    /** Stops the pool: tasks not yet started are dropped. */
    public void close() {
        pool.shutdownNow();
    }

    private String takeName() {
        String name = nextName.get();
        nextName.remove();
        return name == null ? DEFAULT_NAME : name;
    }

    private void submit(final Runnable task) {
        Long delay = nextDelayMs.get();
        nextDelayMs.remove();
        if (delay == null || delay <= 0L) {
            pool.execute(task);
            return;
        }
        delayer().schedule(new Runnable() {
            @Override
            public void run() {
                if (!pool.isShutdown()) {
                    pool.execute(task);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    private static synchronized ScheduledExecutorService delayer() {
        if (delayer == null) {
            delayer = Executors.newSingleThreadScheduledExecutor(new Factory(Thread.NORM_PRIORITY));
        }
        return delayer;
    }

    private static final class Factory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final int priority;

        Factory(int priority) {
            this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, DEFAULT_NAME + "-" + count.incrementAndGet());
            t.setDaemon(true);
            t.setPriority(priority);
            return t;
        }
    }

    /** Builds a PoolThread. */
    public static final class ThreadBuilder {
        private final int size;
        private int priority = Thread.NORM_PRIORITY;
        private ThreadCallback callback;

        private ThreadBuilder(int size) {
            this.size = size;
        }

        /** A pool of a fixed number of threads. */
        public static ThreadBuilder createFixed(int size) {
            return new ThreadBuilder(Math.max(1, size));
        }

        /** A pool that grows as needed and reuses idle threads. */
        public static ThreadBuilder createCacheable() {
            return new ThreadBuilder(0);
        }

        public ThreadBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public ThreadBuilder setCallback(ThreadCallback callback) {
            this.callback = callback;
            return this;
        }

        public PoolThread build() {
            Factory factory = new Factory(priority);
            ExecutorService pool = size > 0 ? Executors.newFixedThreadPool(size, factory) : Executors.newCachedThreadPool(factory);
            return new PoolThread(pool, callback);
        }
    }
}
