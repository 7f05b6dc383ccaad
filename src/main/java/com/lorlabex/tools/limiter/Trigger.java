package com.lorlabex.tools.limiter;

/** Called when a limited task has finished, to start the next one. */
interface Trigger {

    void next();
}
