/*
 * Flushes stored events on a repeating timer driven by the given Handler. start posts
 * flushRunnable after periodMillis. Each run reads a batch from the store through e, sends it with
 * the RequestSender when A is above zero, and reposts itself while running is true. A 2xx response
 * hands the batch back to the store's c method; other responses and exceptions are only logged.
 * shutdown clears running, removes the pending run and quits the handler's looper.
 */
package heap.android.tracking;

import android.os.Handler;
import android.util.Log;

import com.heapanalytics.__shaded__.com.google.protobuf.Empty;
import com.heapanalytics.__shaded__.com.google.protobuf.n0_2;

import events.HeapException;
import events.ProtobufRequest;
import events.Shutdownable;

import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class periodically reads batches of events from the store and sends them.
 */
public final class NetDispatcher implements Shutdownable {
  /**
   * 15 seconds, which is 15000 ms; periodMillis starts at this value.
   */
  private static final long DEFAULT_PERIOD_MILLIS = TimeUnit.SECONDS.toMillis(15);

  private final Runnable flushRunnable = new Runnable() {
    @Override
    public void run() {
      EventBatchHolder batch;
      try {
        batch = store.e();
      } catch (HeapException ex) {
        Log.e(LOG_TAG, "Error reading events: " + ex);
        return;
      }

      if (batch.getBatch().A() > 0) {
        ProtobufRequest request =
            new ProtobufRequest<>(
                batch.getBatch(),
                new ProtobufRequest.ResponseCallback() {
                  @Override
                  public void onResult(int statusCode, URL url, n0_2 m, Exception ex) {
                    final Empty response = (Empty) m;

                    // Example: a status of 204 passes 200 <= code < 300, so the batch goes to c; a
                    // 500 with no exception only logs a warning.
                    if (statusCode >= 200 && statusCode < 300) {
                      Log.d(LOG_TAG, "Successfully sent a batch. Received " + Integer.toString(statusCode) + " response from " + url);

                      store.c(batch);
                    } else if (ex == null) {
                      Log.w("Heap", "Received " + Integer.toString(statusCode) + " response from " + url);
                    } else {
                      Log.w("Heap", "Batch request failed due to following exception: ", ex);
                    }
                  }
                },
                null);
        sender.send(request);
      }
      // Without this repost the flush would run only once; checking running stops the cycle when
      // shutdown happens during a run.
      if (running.get()) handler.postDelayed(this, periodMillis);
    }
  };

  private static final String LOG_TAG = "HeapHandlerNetDispatch";

  private final Handler handler;
  private final com.heapanalytics.android.internal.q_2 store;
  private final RequestSender sender;

  private volatile long periodMillis = DEFAULT_PERIOD_MILLIS;
  /**
   * Set by start and shutdown and read by flushRunnable on the handler's thread.
   */
  private final AtomicBoolean running = new AtomicBoolean(false);

  public NetDispatcher(Handler handler, com.heapanalytics.android.internal.q_2 store, RequestSender sender) {
    this.handler = handler;
    this.store = store;
    this.sender = sender;
  }

  public void start() {
    running.set(true);
    handler.postDelayed(flushRunnable, periodMillis);
  }

  @Override
  public void shutdown() {
    running.set(false);
    handler.removeCallbacks(flushRunnable);
    handler.getLooper().quitSafely();
  }
}
