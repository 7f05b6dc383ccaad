/*
 * Runs a set of WorkNodes one after another in ascending priority order, each node starting the
 * next one through the completion callback it is given.
 */
package com.milavia.sdk.base.utils.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class FunWorkFlow {

    private final List<WorkNode> mFlowNodes;

    private FunWorkFlow(int size) {
        mFlowNodes = new ArrayList<>(size);
    }

    private void findAndExecuteNextNodeIfExist() {
        if(mFlowNodes.size() == 0) {
            return;
        }
        mFlowNodes.remove(mFlowNodes.size() - 1)
                .doWork(this::findAndExecuteNextNodeIfExist);
    }

    /** 开始执行流程 */
    public void start() {
        if(mFlowNodes.size() == 0) {
            return;
        }
        mFlowNodes.remove(mFlowNodes.size() - 1)
                .doWork(this::findAndExecuteNextNodeIfExist);
    }

    public static class Builder {

        private final SparseArray<WorkNode> mArray;

        public Builder() {
            mArray = new SparseArray<>();
        }

        public Builder addNode(WorkNode node) {
            if(node != null) {
                // Nodes are keyed by priority, so adding a second node with an existing priority
                // replaces the first.
                mArray.append(node.getPriority(), node);
            }
            return this;
        }

        public FunWorkFlow build() {
            FunWorkFlow flow = new FunWorkFlow(mArray.size());
            // Copied from the highest key down, so the lowest priority sits at the end of the list
            // and is removed first: priorities 3, 1, 2 run as 1, 2, 3.
            for(int i=mArray.size()-1; i>=0; --i) {
                flow.mFlowNodes.add(mArray.valueAt(i));
            }
            return flow;
        }
    }

}
