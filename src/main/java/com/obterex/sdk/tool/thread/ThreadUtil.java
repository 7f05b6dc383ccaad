/*
 * Provides one process-wide thread pool and helpers that hand work to the Android main thread. The
 * private INSTANCE owns the executor and a main-looper Handler that is built on first use, and
 * every static method delegates to it.
 */
package com.obterex.sdk.tool.thread;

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
   * With zero core threads and a SynchronousQueue, each task goes straight to an idle pool thread
   * or to a new one and is never queued; idle threads exit after 30 seconds.
   */
  private final ExecutorService mExecutor = new ThreadPoolExecutor(
      0,
      Integer.MAX_VALUE,
      30L,
      TimeUnit.SECONDS,
      new SynchronousQueue<>(),
      runnable -> {
        String name = "Fun-Thread-" + mThreadNumber.getAndIncrement();
        FunLog.d("[ThreadUtil|newThread] name: {0}", name);
        return new Thread(runnable, name);
      });

  private Handler mHandler;

  private ThreadUtil() {
  }

  public static void exec(Runnable runnable) {
    INSTANCE.mExecutor.execute(runnable);
  }

  public static ExecutorService executor() {
    return INSTANCE.mExecutor;
  }

  public static boolean isUiThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  private Handler mainHandler() {
    if (mHandler == null) {
      synchronized (ThreadUtil.class) {
        if (mHandler == null) {
          mHandler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return mHandler;
  }

  public static void runOnUi(Runnable runnable) {
    if (runnable == null) {
      return;
    }
    // On the main thread the task runs inline, before this call returns; from any other thread it
    // is posted to the main looper.
    if (isUiThread()) {
      runnable.run();
    } else {
      INSTANCE.mainHandler().post(runnable);
    }
  }

  public static void runOnUi(Runnable runnable, long delay) {
    if (runnable == null) {
      return;
    }
    INSTANCE.mainHandler().postDelayed(runnable, delay);
  }

  public static void runOnUiAfter(Runnable runnable) {
    if (runnable == null) {
      return;
    }
    // Unlike runOnUi, this always posts, even from the main thread, so the task runs only after
    // the current message has finished.
    INSTANCE.mainHandler().post(runnable);
  }
}
