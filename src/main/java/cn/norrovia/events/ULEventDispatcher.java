/*
 * A process-wide event bus. Listeners are kept per event type in priority order, and dispatchEvent
 * hands them one shared ULEvent in that order, stopping once a listener calls
 * stopImmediatePropagation. Adding and clearing lock the instance, while dispatch only copies the
 * list under the lock and calls the listeners outside it. A listener may therefore add or remove
 * listeners without disturbing the dispatch in progress.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    private final Map<String, List<Listener>> listeners = new HashMap<>();

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    /** A listener of higher priority is called first; equal priorities keep the order added. */
    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        int i = 0;
        // Walking past every entry whose priority is >= the new one puts it after its equals:
        // adding -1, 5, -1 yields 5, -1, -1, with the two -1 entries in the order added.
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Listener(priority, callBack));
    }

    public void dispatchEvent(String type, Object data) {
        List<Listener> list;
        synchronized (this) {
            // An unknown type yields an empty copy, so dispatching an event nobody listens to does
            // nothing.
            list = new ArrayList<>(listeners.getOrDefault(type, new ArrayList<>()));
        }
        ULEvent event = new ULEvent(type, data);
        for (Listener listener : list) {
            listener.callBack.callEvent(event);
            if (event.stopped) {
                break;
            }
        }
    }

    public synchronized void removeAllEventListeners() {
        listeners.clear();
    }
}
