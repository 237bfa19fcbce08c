/*
 * Outbound channel for EventProtos messages; HeapCrashHandler closes it when it disables Heap.
 */
package events;

import com.heapanalytics.android.internal.EventProtos;

public interface MessageSink {
    void send(EventProtos.Message message);

    void close();
}
