package com.lorlabex.tools.workflow;

/** One step of a WorkFlow. */
public interface IWorkNode {

    int getId();

    boolean isCompleted();

    void onCompleted();
}
