/*
 * Runs a task and then, in a finally block, signals its Trigger, so the limiter's next task starts
 * even when the task throws.
 */
package com.obterex.sdk.tool.thread.limiter;

public final class RunnableWrapper implements Runnable {

  private final Runnable mRun;
  private final Trigger mTrigger;

  public RunnableWrapper(Runnable runnable, Trigger trigger) {
    mRun = runnable;
    mTrigger = trigger;
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || mRun == obj;
  }

  @Override
  public void run() {
    try {
      mRun.run();
    } finally {
      mTrigger.next();
    }
  }
}
