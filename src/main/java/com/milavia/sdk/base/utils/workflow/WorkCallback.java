/*
 * Notification, with no arguments, that workflow work has completed.
 */
package com.milavia.sdk.base.utils.workflow;

public interface WorkCallback {
    void onWorkCompleted();
}
