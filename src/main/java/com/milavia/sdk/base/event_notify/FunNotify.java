/*
 * Broadcasts named events with a parameter map to every registered listener, through one static
 * listener list that is created lazily and shared by all callers.
 */
package com.milavia.sdk.base.event_notify;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FunNotify {
    public static volatile List<Listener> sListeners = null;

    @SuppressWarnings("unused")
    public static void SendEvent(final String event, final Map<String, Object> param) {
        // Nothing is sent until add has created the list. Listeners run one after another on the
        // caller's thread, so an exception from one stops the rest.
        if (sListeners != null && !sListeners.isEmpty()) {
            for (Listener listener : sListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onTrigger(event, param);
            }
        }
    }

    @SuppressWarnings("unused")
    public static void add(Listener listener) {
        // The volatile field and the lock make only one list get created and published to all
        // threads. The copy-on-write list lets SendEvent iterate while others add or delete.
        if (sListeners == null) {
            synchronized (FunNotify.class) {
                if (sListeners == null) {
                    sListeners = new CopyOnWriteArrayList<>();
                }
            }
        }
        sListeners.add(listener);
    }

    @SuppressWarnings("unused")
    public static void delete(Listener listener) {
        if (sListeners != null) {
            sListeners.remove(listener);
        }
    }

    public interface Listener {
        @SuppressWarnings("unused")
        void onTrigger(String event, Map<String, Object> param);
    }
}
