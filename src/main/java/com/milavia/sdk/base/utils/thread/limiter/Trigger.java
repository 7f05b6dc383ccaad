package com.milavia.sdk.base.utils.thread.limiter;

/**
 * Called when a limited task ends, so the limiter can start the next one.
 */
public interface Trigger {
    void next();
}
