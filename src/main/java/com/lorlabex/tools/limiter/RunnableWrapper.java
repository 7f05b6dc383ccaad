/*
 * Wraps a task so that the limiter's trigger fires after it, even when the task throws.
 */
package com.lorlabex.tools.limiter;

import com.milavia.sdk.base.utils.thread.limiter.Trigger;

/**
 * it will trigger next runnable when finished run.
 */
public final class RunnableWrapper implements Runnable {

    private final Runnable  runnable;
    private final Trigger   trigger;

    RunnableWrapper(Runnable runnable, Trigger trigger) {
        this.runnable   = runnable;
        this.trigger    = trigger;
    }

    /**
     * Counts as equal to the very runnable it wraps, as well as to itself.
     */
    @Override public boolean equals(Object obj) {
        return this == obj || runnable == obj;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            // Being in finally, this frees the slot even on an exception, so the limiter never
            // loses capacity to a failed task.
            trigger.next();
        }
    }
}
