/*
 * Callback that EventDispatcher.dispatch invokes for each event of a subscribed type.
 */
package events;

public interface EventSubscriber {
    void onEvent(Event event);
}
