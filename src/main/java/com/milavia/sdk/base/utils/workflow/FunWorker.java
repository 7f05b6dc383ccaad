package com.milavia.sdk.base.utils.workflow;

/**
 * The work of one node; a node made without autoNext waits for node.onCompleted().
 */
public interface FunWorker {
    void doWork(IWorkNode node);
}
