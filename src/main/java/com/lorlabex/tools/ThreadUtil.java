package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import com.lorlabex.tools.limiter.TaskLimiter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理全局唯一的线程池、主线程 handler 和任务限制器。
 */
public final class ThreadUtil {

    /**
     * Created when the class loads, so the pool exists before first use.
     */
    private static ThreadUtil INSTANCE = new ThreadUtil();

    /** 主线程 handler */
    private Handler mHandler;

    private AtomicInteger mThreadNumber;
    /** 线程池 */
    private ExecutorService mExecutor;

    /** 任务限制器 */
    private volatile TaskLimiter mTaskLimiter;

    private ThreadUtil() {
        mThreadNumber = new AtomicInteger(0);
        // 空闲 60s 后销毁线程
        final long threadAliveSeconds = 60L;
        // With 0 core threads, no maximum and a SynchronousQueue, each task is handed straight to
        // an idle thread or gets a new one. Tasks never queue, so a burst of 50 long tasks creates
        // 50 threads. The pool shrinks back to zero after 60 idle seconds.
        mExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, threadAliveSeconds, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Names run KG-Thread-0, KG-Thread-1, and so on. The counter never resets, so
                // numbers keep growing as idle threads are replaced.
                String name = "KG-Thread-" + mThreadNumber.getAndIncrement();
                KGLog.i("[sdk-log]", "[ThreadUtil|newThread]==> name: ", name);
                return new Thread(r, name);
            }
        });
    }

    /** 获取一个主线程的 Handler 对象,<p>
     * 该 Handler 使用时尽量获取一个不持有 Activity 引用的 Runnable<p>
     * 使用示例:<p>
     * UIHandler().{@link Handler#post(Runnable)}<br>
     * UIHandler().{@link Handler#postDelayed(Runnable, long)}<p>
     * @return 返回的 Handler
     * */
    public static Handler UIHandler() {
        return INSTANCE.mainHandler();
    }

    /** 返回一个线程池对象（此线程池是全局唯一的）<p>
     * 线程数不设上限，空闲线程 60 秒后回收，任务通过 {@link SynchronousQueue} 直接交给线程执行
     * */
    public static ExecutorService executor() {
        return INSTANCE.mExecutor;
    }

    /** 是否是主线程 */
    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 是否是工作线程 */
    public static boolean isWorkThread() {
        // True on any thread other than main, including pool threads that have no Looper.
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /** 通过任务限制器执行一个 Runnable
     * @param runnable 要执行的 Runnable
     * */
    public static void limitExec(Runnable runnable) {
        INSTANCE.taskLimiter().execute(runnable);
    }

    /** 通过任务限制器优先执行一个 Runnable
     * @param runnable 要执行的 Runnable
     * */
    public static void limitFirstExec(Runnable runnable) {
        INSTANCE.taskLimiter().firstExe(runnable);
    }

    private Handler mainHandler() {
        if (null == mHandler) {
            synchronized (ThreadUtil.class) {
                if (null == mHandler) {
                    // Always bound to the main looper, whatever thread first calls this.
                    mHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mHandler;
    }

    /** 将一个 Runnable 在主线程中异步执行
     * @param runnable 要执行的 Runnable
     * */
    public static void runOnUI(Runnable runnable) {
        INSTANCE.mainHandler().post(runnable);
    }

    /** 延时一段时间将一个 Runnable 在主线程中异步执行
     * @param runnable 要执行的 Runnable
     * @param delayMillis 延时时间(毫秒)
     * */
    public static void runOnUI(Runnable runnable, long delayMillis) {
        // The delay is measured in uptime, so time the device spends in deep sleep does not count.
        INSTANCE.mainHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * 在线程池异步运行一个 Runnable
     *
     * @param runnable 要执行的 Runnable
     */
    public static void start(Runnable runnable) {
        INSTANCE.mExecutor.execute(runnable);
    }

    private TaskLimiter taskLimiter() {
        if (null == mTaskLimiter) {
            synchronized (ThreadUtil.class) {
                // The limiter submits into the shared mExecutor rather than a pool of its own.
                if (null == mTaskLimiter) {
                    // 最多同时执行 4 个任务
                    mTaskLimiter = new TaskLimiter(4, mExecutor);
                }
            }
        }
        return mTaskLimiter;
    }
}
