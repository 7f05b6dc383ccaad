/*
 * Runs WorkNodes in sequence. Builder collects the non-null nodes, and build stores them in a
 * SparseArray keyed by node id. Each node's completion callback starts the node at the next index.
 * SparseArray keeps keys sorted, so nodes run in ascending id order whatever the insertion order,
 * and a later node with a duplicate id replaces the earlier one. After the last node completes the
 * array is cleared, so a flow runs at most once.
 */
package com.lorlabex.tools.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流
 */
public class WorkFlow {

    private SparseArray<WorkNode> mFlowNodes;

    private WorkFlow() {
        mFlowNodes = new SparseArray<>();
    }

    private void findAndExecuteNextNodeIfExist(int index) {
        int nextIndex = index + 1;
        // With ids 3, 7 and 9, startWithNode(7) runs index 1, then index 2, then nextIndex 3
        // reaches size 3 and ends the flow.
        if (nextIndex >= mFlowNodes.size()) {
            /* 流程结束 */
            mFlowNodes.clear();
            return;
        }
        WorkNode node = mFlowNodes.valueAt(nextIndex);
        if (node != null) {
            node.doWork(new WorkCallback() {
                @Override
                public void onWorkCompleted() {
                    findAndExecuteNextNodeIfExist(nextIndex);
                }
            });
        }
    }

    /**
     * 流程开始（默认起始节点为 <b>{@code mFlowNodes.keyAt(0);}</b>）
     */
    public void start() {
        if (mFlowNodes.size() == 0) return;

        // keyAt(0) is the smallest id, so start begins at the lowest-numbered node.
        final int id = mFlowNodes.keyAt(0);

        startWithNode(id);
    }

    /**
     * 指定起始节点id开始执行流程
     *
     * @param id 节点id
     */
    public void startWithNode(int id) {
        int index = mFlowNodes.indexOfKey(id);
        // An id that is not present starts nothing and runs no callback.
        if (index < 0) return;
        mFlowNodes.valueAt(index).doWork(new WorkCallback() {
            @Override
            public void onWorkCompleted() {
                findAndExecuteNextNodeIfExist(index);
            }
        });
    }

    public static class Builder {

        private List<WorkNode> list;

        public Builder() {
            list = new ArrayList<>();
        }

        public Builder addNode(WorkNode node) {
            if (node != null) {
                list.add(node);
            }
            return this;
        }

        public WorkFlow build() {
            WorkFlow flow = new WorkFlow();
            for (WorkNode node : list) {
                flow.mFlowNodes.append(node.getId(), node);
            }
            return flow;
        }
    }
}
