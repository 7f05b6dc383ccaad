package com.obterex.sdk.tool.thread.limiter;

/** Told by a finished task, so the limiter can start the next one. */
public interface Trigger {

  void next();
}
