/*
 * Wraps a FunWorker as one step of a FunWorkFlow, telling the flow to start the next step once
 * this step completes.
 */
package com.milavia.sdk.base.utils.workflow;

public final class WorkNode implements IWorkNode {
    private WorkCallback callback;
    private final int priority;
    private boolean isCompleted;
    private final FunWorker worker;
    private final boolean autoNext;

    public WorkNode(int priority, FunWorker worker) {
        this(priority, true, worker);
    }

    public WorkNode(int priority, boolean autoNext, FunWorker worker) {
        this.priority = priority;
        this.worker = worker;
        this.isCompleted = false;
        this.autoNext = autoNext;
    }

    void doWork(WorkCallback callback) {
        this.callback = callback;
        this.worker.doWork(this);
        // With autoNext the step counts as done as soon as worker.doWork returns; otherwise the
        // worker must call onCompleted itself, possibly later.
        if(autoNext) {
            onCompleted();
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean isCompleted() {
        return isCompleted;
    }

    @Override
    public void onCompleted() {
        // Keeps the callback from firing twice, for example when the worker calls onCompleted and
        // autoNext then calls it again.
        if(isCompleted) {
            return;
        }
        if(this.callback != null) {
            this.callback.onWorkCompleted();
        }
        isCompleted = true;
    }
}
