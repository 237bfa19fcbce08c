/*
 * Forwards messages to the next sink only while enabled. onEvent turns forwarding off on
 * TRACKING_DISABLED and back on on TRACKING_ENABLED. Messages sent while it is off are dropped,
 * not queued.
 */
package heap.android.tracking;

import com.heapanalytics.android.internal.EventProtos;

import events.Event;
import events.EventSubscriber;
import events.MessageSink;

/**
 * A class to pause the flow of messages.
 */
public final class TrackingGate implements MessageSink, EventSubscriber {
  private MessageSink next;
  /**
   * Volatile because onEvent writes it without the lock that send holds.
   */
  private volatile boolean enabled = true;

  public TrackingGate(MessageSink next) {
    this.next = next;
  }

  @Override
  synchronized public void send(EventProtos.Message m) {
    if (!enabled) return;

    next.send(m);
  }

  @Override
  synchronized public void close() {
    if (next != null) next.close();
  }

  @Override
  public void onEvent(Event msg) {
    switch (msg.getType()) {
      case TRACKING_ENABLED:
        enabled = true;
        break;
      case TRACKING_DISABLED:
        enabled = false;
        break;
    }
  }
}
