/*
 * Caps how many tasks run at once on an executor and queues the rest. execute appends to the back
 * of the queue and firstExe pushes to the front. Each task is wrapped so that when it finishes,
 * the trigger calls scheduleNext, which frees a slot and starts the queue head. The count and the
 * queue change only under the limiter's monitor.
 */
package com.lorlabex.tools.limiter;

import com.lorlabex.tools.ThreadUtil;
import com.milavia.sdk.base.utils.thread.limiter.Trigger;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class TaskLimiter {

    /**
     * Tasks handed to the executor that have not finished yet.
     */
    private       int                           currentTaskCount;
    private final int                           maxTaskSize;
    private final Executor                      executor;
    private final LinkedList<RunnableWrapper>   taskList;
    private       Trigger                       trigger;

    public TaskLimiter(int maxThread) {
        this.maxTaskSize    = maxThread;
        // This constructor runs tasks on ThreadUtil's executor; the other takes one from the
        // caller.
        this.executor       = ThreadUtil.executor();
        this.taskList       = new LinkedList<>();
        this.trigger = new Trigger() {
            @Override public void next() {
                scheduleNext();
            }
        };
    }

    public TaskLimiter(int maxThread, Executor executor) {
        this.maxTaskSize    = maxThread;
        this.executor       = executor;
        this.taskList       = new LinkedList<>();
        this.trigger        = new Trigger() {
            @Override public void next() {
                scheduleNext();
            }
        };
    }

    private synchronized void firstSchedule(RunnableWrapper runnable) {
        if (currentTaskCount < maxTaskSize) {
            startTask(runnable);
        } else {
            // With limit 2, two running tasks and A, B queued, firstExe(C) makes the order C, A,
            // B.
            taskList.addFirst(runnable);
        }
    }

    private synchronized void schedule(RunnableWrapper runnable) {
        if (currentTaskCount < maxTaskSize) {
            startTask(runnable);
        } else {
            taskList.addLast(runnable);
        }
    }

    private synchronized void scheduleNext() {
        // The finished task's slot is released first, so each completion starts at most one queued
        // task.
        currentTaskCount--;

        if (currentTaskCount < maxTaskSize) {
            if (!taskList.isEmpty()) {
                startTask(taskList.pollFirst());
            }
        }
    }

    /**
     * Every caller holds the monitor, so the count is only changed under the lock, and execute is
     * also called while holding it.
     */
    private void startTask(Runnable task) {
        if (task == null) {
            return;
        }

        currentTaskCount++;
        executor.execute(task);
    }

    /**
     * The clearing runs as a front-queued task that takes a slot itself. When all slots are busy
     * it waits for one to free up, drops only the tasks queued at that moment, and does not stop
     * running ones.
     */
    public void clearTasks() {
        firstExe(new Runnable() {
            @Override
            public void run() {
                synchronized (TaskLimiter.this) {
                    taskList.clear();
                }
            }
        });
    }

    public void execute(Runnable runnable) {
        schedule(new RunnableWrapper(runnable, trigger));
    }

    public void firstExe(Runnable runnable) {
        firstSchedule(new RunnableWrapper(runnable, trigger));
    }
}
