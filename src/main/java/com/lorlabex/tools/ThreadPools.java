package com.lorlabex.tools;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

/** 旧的线程管理工具<p>
 * 此工具类中的方法不应继续使用，所有调用都转发给 {@link ThreadUtil}。<p>
 * @see ThreadUtil*/
@Deprecated
public class ThreadPools {

    /**
     * ThreadPools has no fields, and every method forwards to ThreadUtil, so any instance behaves
     * the same.
     */
    private static ThreadPools instance;

    @Deprecated
    private ThreadPools() {
    }

    /** 获取一个 singleton 的 ThreadPools 对象
     * @deprecated 请直接使用 {@link ThreadUtil}
     * */
    @Deprecated
    public static ThreadPools getInstance() {
        // The lazy creation is not synchronized.
        if (instance == null) {
            instance = new ThreadPools();
        }
        return instance;
    }

    /** 向 UI 线程 post 一个 Runnable
     * @param runnable 要执行的 Runnable
     * @deprecated 请使用 {@link ThreadUtil#runOnUI(Runnable)}
     * @see ThreadUtil#runOnUI(Runnable)
     * */
    @Deprecated
    public static void postToUI (Runnable runnable) {
        // Static, unlike the other forwarding methods, so no instance is needed.
        ThreadUtil.runOnUI(runnable);
    }

    /** 获得 UI 线程的 handler
     * @deprecated 请使用 {@link ThreadUtil#UIHandler()}
     * @see ThreadUtil#UIHandler()
     *
     * @return 主线程的 {@link Handler}
     * */
    @Deprecated
    public Handler getMainHandler () {
        return ThreadUtil.UIHandler();
    }

    /** 获取全局线程池
     * @return 用于执行简单线程任务的 ExecutorService
     * @deprecated 请使用 {@link ThreadUtil#executor()}
     * @see ThreadUtil#executor()
     * */
    @Deprecated
    public ExecutorService getThreadPools() {
        return ThreadUtil.executor();
    }

    /** 在线程池异步运行一个 Runnable
     * @param runnable 要执行的 Runnable
     * @deprecated 请使用 {@link ThreadUtil#start(Runnable)}
     * @see ThreadUtil#start(Runnable)
     * */
    @Deprecated
    public void start (Runnable runnable) {
        ThreadUtil.start(runnable);
    }

    /** 通过任务限制器执行一个 Runnable
     * @param runnable 要执行的 Runnable
     * @deprecated 请使用 {@link ThreadUtil#limitExec(Runnable)}
     * @see ThreadUtil#limitExec(Runnable)
     * */
    @Deprecated
    public void limitExecute (Runnable runnable) {
        // Runs under the same limiter as ThreadUtil.limitExec, so tasks from both paths share the
        // limit of 4.
        ThreadUtil.limitExec(runnable);
    }
}
