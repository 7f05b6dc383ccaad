/*
 * Wraps a Worker under an id. WorkFlow calls doWork with a callback, the worker receives this
 * node, and the worker calls onCompleted when finished. That fires the callback and then marks the
 * node complete.
 */
package com.lorlabex.tools.workflow;

public class WorkNode implements IWorkNode {

    private int nodeId;

    private Worker worker;

    private boolean isCompleted;

    private WorkCallback callback;

    private WorkNode(int nodeId, Worker worker) {
        this.nodeId = nodeId;
        this.worker = worker;
        this.isCompleted = false;
    }

    public static WorkNode build(int nodeId, Worker worker) {
        return new WorkNode(nodeId, worker);
    }

    void doWork(WorkCallback callback) {
        // Each doWork replaces the stored callback, so only the latest flow is notified.
        this.callback = callback;
        worker.doWork(this);
    }

    @Override
    public int getId() {
        return nodeId;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public void onCompleted() {
        if (callback != null) {
            // The callback runs before isCompleted is set, so the next node may start while this
            // one still reports incomplete; calling onCompleted twice advances the flow twice.
            callback.onWorkCompleted();
        }
        isCompleted = true;
    }
}
