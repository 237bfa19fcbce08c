/*
 * Sends each message and the close request to the primary object first and then, when one was
 * given, to the secondary MessageSink, so a single sink interface feeds two destinations in a
 * fixed order.
 */
package app.tracking;

import com.heapanalytics.android.internal.EventProtos$Message;

import events.MessageSink;

public final class ChainedEventSink implements MessageSink {
    private final com.heapanalytics.android.eventdef.b_2 primary;
    private final MessageSink secondary;

    public ChainedEventSink(com.heapanalytics.android.eventdef.b_2 primary, MessageSink secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override // events.MessageSink
    public final void send(EventProtos$Message event) {
        this.primary.g(event);
        MessageSink messageSink = this.secondary;
        // A null secondary is allowed and is simply skipped.
        if (messageSink != null) {
            messageSink.send(event);
        }
    }

    @Override // events.MessageSink
    public final void close() {
        this.primary.a();
        MessageSink messageSink = this.secondary;
        if (messageSink != null) {
            messageSink.close();
        }
    }
}
