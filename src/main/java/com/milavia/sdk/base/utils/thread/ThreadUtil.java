/*
 * Provides one process-wide cached thread pool for background jobs and a lazily created
 * main-looper Handler for moving work to the UI thread. The runOnUI overloads either run inline on
 * the main thread or post to that shared Handler, and CatchRunnable sends an Exception from its
 * job to onException instead of letting it escape run.
 */
package com.milavia.sdk.base.utils.thread;

import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.log.FunLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();

    private final AtomicInteger mThreadNumber = new AtomicInteger(0);

    /**
     * Core size 0 with a SynchronousQueue means each job is handed straight to an idle thread or a
     * new thread is created, with no bound on the thread count; threads idle for 30 seconds exit.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            30, TimeUnit.SECONDS,
            new SynchronousQueue<>(), r -> {
        String threadName = "Fun-Thread-" + mThreadNumber.getAndIncrement();
        FunLog.d("[ThreadUtil|newThread] name: {0}", threadName);
        return new Thread(r, threadName);
    });

    private ThreadUtil() {

    }

    /** 在子线程中执行任务, 该方法的任务是提交了一个新任务, 因此不会阻塞调用线程 **/
    public static void exec(Runnable job) {
        INSTANCE.mExecutor.execute(job);
    }

    /** 返回共享的线程池 **/
    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private Handler mHandler;

    private Handler mainHandler() {
        if(mHandler == null) {
            synchronized (ThreadUtil.class) {
                if(mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    /**
     * On the main thread the runnable runs synchronously before this returns; from any other
     * thread it is queued and runs later.
     */
    public static void runOnUI(Runnable runnable) {
        if(isUIThread()) {
            runnable.run();
        } else {
            INSTANCE.mainHandler().post(runnable);
        }
    }

    /** 延迟 PostDelayed **/
    public static void runOnUI(Runnable runnable, long delayMillis) {
        INSTANCE.mainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * @param postImmediately 为 true 时总是投递到主线程队列 (延迟 1ms), 否则同 {@link #runOnUI(Runnable)}
     */
    public static void runOnUI(Runnable runnable, boolean postImmediately) {
        if(postImmediately) {
            // Even when called on the main thread the runnable is queued, so it runs after the
            // current message finishes instead of inline.
            INSTANCE.mainHandler().postDelayed(runnable, 1);
        } else {
            runOnUI(runnable);
        }
    }

    public static abstract class CatchRunnable implements Runnable {
        public abstract void catchRun();

        public void onException(Exception e) {
            FunLog.e("[CatchRunnable|onException]=>", e);
        }

        @Override
        public void run() {
            try {
                catchRun();
            } catch (Exception e) {
                onException(e);
            }
        }
    }
}
