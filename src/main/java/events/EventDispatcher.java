/*
 * Dispatch calls onEvent on each subscriber of the event's type, in registration order, on the
 * calling thread.
 */
package events;

import java.util.Iterator;

public interface EventDispatcher {
    default void dispatch(Event event) {
        Iterator iterator = event.getType().subscribers().iterator();

        while (iterator.hasNext()) {
            EventSubscriber subscriber = (EventSubscriber) iterator.next();
            subscriber.onEvent(event);
        }

    }
}
