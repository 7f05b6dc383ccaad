/*
 * Runs the wrapped job and then fires the trigger in a finally block, so the limiter slot is
 * released even if the job throws.
 */
package com.milavia.sdk.base.utils.thread.limiter;

public final class RunnableWrapper implements Runnable {
    private final Runnable mRun;
    private final Trigger mTrigger;

    public RunnableWrapper(Runnable run, Trigger trigger) {
        mRun = run;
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
