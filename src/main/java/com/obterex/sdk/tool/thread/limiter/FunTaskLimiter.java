/*
 * Limits how many submitted tasks run at once on a supplied Executor and queues the rest in a list
 * guarded by this object's monitor. Each task is wrapped so that, when it ends, mTrigger calls
 * scheduleNext, which lowers the running count and starts the head of the queue.
 */
package com.obterex.sdk.tool.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * 线程池状况下，限制最大并发
 *
 */
public final class FunTaskLimiter {

  private final Trigger mTrigger = this::scheduleNext;

  private final int mMaxTaskSize;
  private final Executor mExecutor;
  private final LinkedList<RunnableWrapper> mTaskList;

  private int mCurrentTaskCount;

  public FunTaskLimiter(int maxTaskSize, Executor executor) {
    mMaxTaskSize = maxTaskSize;
    mExecutor = executor;
    mTaskList = new LinkedList<>();
  }

  private synchronized void firstSchedule(RunnableWrapper runnable) {
    if (mCurrentTaskCount < mMaxTaskSize) {
      startTask(runnable);
    } else {
      // Overflow from firstExec goes to the head of the queue. With a limit of 2 and two tasks
      // running, a firstExec task starts at the next completion, ahead of tasks queued by exec.
      mTaskList.addFirst(runnable);
    }
  }

  private synchronized void schedule(RunnableWrapper runnable) {
    if (mCurrentTaskCount < mMaxTaskSize) {
      startTask(runnable);
    } else {
      mTaskList.addLast(runnable);
    }
  }

  private synchronized void scheduleNext() {
    mCurrentTaskCount--;
    if (mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
      startTask(mTaskList.pollFirst());
    }
  }

  private void startTask(Runnable runnable) {
    if (runnable == null) {
      return;
    }
    mCurrentTaskCount++;
    mExecutor.execute(runnable);
  }

  public void clearTasks() {
    firstExec(() -> {
      synchronized (this) {
        mTaskList.clear();
      }
    });
  }

  public void exec(Runnable runnable) {
    schedule(new RunnableWrapper(runnable, mTrigger));
  }

  public void firstExec(Runnable runnable) {
    firstSchedule(new RunnableWrapper(runnable, mTrigger));
  }
}
