/*
 * Pass-through sink: send logs each message at debug level and then forwards it, and close
 * forwards as well; with a null delegate, send only logs and close does nothing.
 */
package heap.android.tracking;

import android.util.Log;

import com.heapanalytics.android.internal.EventProtos;

import events.MessageSink;

/**
 * Logs each {@link EventProtos.Message} object and forwards it to an alternative
 * {@link MessageSink}.
 */
public final class ForwardingPersist implements MessageSink {
  private final MessageSink delegate;

  public ForwardingPersist(MessageSink delegate) {
    this.delegate = delegate;
  }

  @Override
  public void send(EventProtos.Message m) {
    Log.d(LOG_TAG, "Saw event: " + m);

    if (delegate != null) delegate.send(m);
  }

  @Override
  public void close() {
    if (delegate != null) delegate.close();
  }

  private static final String LOG_TAG = "HeapPersist";
}
