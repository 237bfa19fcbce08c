/*
 * Typed event with optional data, plus a process-wide subscriber registry: each EventType constant
 * holds its own subscriber list. Subscribers register on the types they care about, and
 * EventDispatcher.dispatch walks the list of the event's type.
 */
package events;

import java.util.ArrayList;
import java.util.List;

public final class Event {
    public enum EventType {
        ACTIVITY_CREATED,
        ACTIVITY_STARTED,
        ACTIVITY_RESUMED,
        ACTIVITY_PAUSED,
        ACTIVITY_STOPPED,
        ACTIVITY_DESTROYED,
        CONFIGURATION_CHANGE_STARTED,
        INIT_COMPLETED,
        APP_FOREGROUNDED,
        APP_BACKGROUNDED,
        ACTIVITY_TRANSITION_STARTED,
        ACTIVITY_TRANSITION_COMPLETED,
        ALERT_DIALOG_NEG_BUTTON_SELECTED,
        ALERT_DIALOG_POS_BUTTON_SELECTED,
        FRAGMENT_TRANSITION_COMPLETED,
        TRACKING_ENABLED,
        TRACKING_DISABLED;

        /**
         * Mutated in place. subscribers() returns this same list, so callers can change it. A
         * subscriber added twice receives each event twice.
         */
        ArrayList subscribers = new ArrayList();

        /**
         * Empties the lists of every type, so all subscriptions must be registered again
         * afterwards.
         */
        public static void clearAllSubscribers() {
            EventType[] types = values();
            int count = types.length;

            for (int index = 0; index < count; ++index) {
                EventType e = types[index];
                e.subscribers.clear();
            }

        }

        public void addSubscriber(EventSubscriber subscriber) {
            subscribers.add(subscriber);
        }

        public List<EventSubscriber> subscribers() {
            return subscribers;
        }
    }

    private final EventType type;
    private Object data = null;

    public static Event create(EventType type) {
        return new Event(type);
    }

    private Event(EventType type) {
        this.type = type;
    }

    public final Object getData() {
        return data;
    }

    public final EventType getType() {
        return type;
    }

    /**
     * Sets the data on this same event and returns it, so creation and data can be chained.
     */
    public final Event withData(Object data) {
        this.data = data;
        return this;
    }
}
