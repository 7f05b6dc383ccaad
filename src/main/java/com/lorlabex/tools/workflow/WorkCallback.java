package com.lorlabex.tools.workflow;

/** Told when a node's work is done, so the flow moves on. */
public interface WorkCallback {

    void onWorkCompleted();
}
