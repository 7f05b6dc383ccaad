/*
 * Exposes one process-wide FunEventHandler through static methods. A single eagerly created
 * instance owns the handler, and buildEvent, register and unregister all forward to it, so every
 * caller shares the same listener set.
 */
package com.obterex.sdk.account.notify;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;

public final class EventHandler {
    private static final EventHandler Impl = new EventHandler();
    private final FunEventHandler mFunEventHandler;

    private EventHandler() {
        mFunEventHandler = new FunEventHandler();
    }

    public static FunEventHandler.FunEvent buildEvent() {
        return Impl.mFunEventHandler.buildEvent();
    }


    public static void register(FunEventHandler.FunEventListener listener) {
        Impl.mFunEventHandler.register(listener);
    }

    public static void unregister(FunEventHandler.FunEventListener listener) {
        Impl.mFunEventHandler.unregister(listener);

    }

}
