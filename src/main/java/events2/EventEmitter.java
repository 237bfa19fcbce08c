/*
 * Keeps a queue of listeners for each event name and calls them when that event is emitted. on
 * adds a listener to the queue for its event; once wraps it in OnceListener so it unregisters
 * itself on its first call; and off removes the first match, also looking inside that wrapper.
 * Because the collections are concurrent, a listener can call off during emit without a
 * ConcurrentModificationException.
 */
package events2;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventEmitter {
    private ConcurrentHashMap<String, ConcurrentLinkedQueue<Listener>> listeners = new ConcurrentHashMap();

    /**
     * Listeners run in registration order on the calling thread; an event with no queue does
     * nothing, and an exception from a listener stops the ones after it.
     */
    public EventEmitter emit(String eventName, Object... args) {
        ConcurrentLinkedQueue<Listener> listeners = this.listeners.get(eventName);
        if (listeners != null) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((Listener) it.next()).call(args);
            }
        }
        return this;
    }

    // Removes the first listener registered as fn, either directly or through once()
    public final EventEmitter off(String eventName, Listener fn) {
        ConcurrentLinkedQueue<Listener> list = this.listeners.get(eventName);
        if (list != null) {
            Iterator<Listener> iterator = list.iterator();
            while (iterator.hasNext()) {
                Listener next = iterator.next();
                // Only the first match is removed, so a listener added twice stays registered once
                // after one call.
                if (fn.equals(next) || (next instanceof OnceListener && fn.equals(((OnceListener) next).listener))) {
                    iterator.remove();
                    break;
                }
            }
        }
        return this;
    }

    public final EventEmitter on(String eventName, Listener fn) {
        ConcurrentLinkedQueue<Listener> queue = this.listeners.get(eventName);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue();
            // If two threads create a queue for the same event at once, putIfAbsent keeps one, and
            // the other thread adopts it so no listener is lost.
            ConcurrentLinkedQueue<Listener> existing = this.listeners.putIfAbsent(eventName, queue);
            if (existing != null) {
                queue = existing;
            }
        }
        queue.add(fn);
        return this;
    }

    public final EventEmitter clear() {
        this.listeners.clear();
        return this;
    }

    /**
     * Drops every listener of the close event, including those added with once.
     */
    public final EventEmitter removeCloseListeners() {
        this.listeners.remove("close");
        return this;
    }

    public final EventEmitter once(String eventName, Listener fn) {
        on(eventName, new OnceListener(eventName, fn));
        return this;
    }

    public interface Listener {
        void call(Object... objs);
    }

    /**
     * Inner class, so call can reach the enclosing emitter to remove itself.
     */
    private final class OnceListener implements Listener {
        public final String eventName;
        public final Listener listener;

        public OnceListener(String eventName, Listener listener) {
            this.eventName = eventName;
            this.listener = listener;
        }

        @Override
        public final void call(Object... args) {
            // Because it unregisters before invoking, a listener that emits the same event again
            // is not called a second time.
            EventEmitter.this.off(eventName, this);
            listener.call(args);
        }
    }
}
