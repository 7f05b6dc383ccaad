/*
 * A workflow step exposing its priority, completion state and a completion signal.
 */
package com.milavia.sdk.base.utils.workflow;

public interface IWorkNode {
    int getPriority();

    boolean isCompleted();

    void onCompleted();
}
