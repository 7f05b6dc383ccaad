/*
 * Caps how many jobs run at once on a given Executor and keeps the rest in a deque, with exec
 * adding at the tail and firstExec at the head. Each job is wrapped so that when it finishes it
 * calls scheduleNext, which frees its slot and starts the job at the head of the queue.
 */
package com.milavia.sdk.base.utils.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class FunTaskLimiter {

    private final int mMaxTaskSize;
    private final Executor mExecutor;
    private final LinkedList<RunnableWrapper> mTaskList;
    private int mCurrentTaskCount;
    private final Trigger mTrigger = this::scheduleNext;

    /** 限制同时执行的任务的数量 */
    public FunTaskLimiter(int maxTaskSize, Executor executor) {
        mMaxTaskSize = maxTaskSize;
        mExecutor = executor;
        mTaskList = new LinkedList<>();
    }

    // ================ Private ================
    /** 优先执行 */
    private synchronized void firstSchedule(RunnableWrapper task) {
        if(mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addFirst(task);
        }
    }

    /** 顺序执行 */
    private synchronized void schedule(RunnableWrapper task) {
        if(mCurrentTaskCount < mMaxTaskSize) {
            startTask(task);
        } else {
            mTaskList.addLast(task);
        }
    }

    private synchronized void scheduleNext() {
        --mCurrentTaskCount;
        if(mCurrentTaskCount < mMaxTaskSize) {
            if(!mTaskList.isEmpty()) {
                startTask(mTaskList.pollFirst());
            }
        }
    }

    private void startTask(Runnable task) {
        if(task == null) {
            return;
        }
        ++mCurrentTaskCount;
        mExecutor.execute(task);
    }

    // ================ Public ================
    public void clearTasks() {
        // The clear goes through the limiter too: it runs at once if a slot is free, otherwise it
        // waits at the head of the queue, and it drops whatever is queued when it actually runs.
        firstExec(() -> {
            synchronized (this) {
                mTaskList.clear();
            }
        });
    }

    public void exec(Runnable run) {
        schedule(new RunnableWrapper(run, mTrigger));
    }

    /** 优先执行 */
    public void firstExec(Runnable run) {
        firstSchedule(new RunnableWrapper(run, mTrigger));
    }
}
