package com.lorlabex.tools.workflow;

/** Does a node's work and calls node.onCompleted() when it is done. */
public interface Worker {

    void doWork(WorkNode node);
}
