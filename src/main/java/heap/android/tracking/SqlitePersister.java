/*
 * Accepts event messages and hands each one to storage.a on a single background thread, so send
 * returns without waiting. On close it lets pending work finish, then shuts down the lifecycle and
 * calls storage.b. The constructor starts the lifecycle by casting it to BackgroundService, so the
 * Shutdownable passed in must be of that type.
 */
package heap.android.tracking;

import android.util.Log;

import com.heapanalytics.android.internal.EventProtos$Message;
import com.heapanalytics.android.internal.q_2;

import events.CrashReportingThreadFactory;
import events.MessageSink;
import events.Shutdownable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Consumes protocol buffer events and stores them in the event storage.
 */
public final class SqlitePersister implements MessageSink {

  private static final String TAG = "HeapSQLitePersist";
  private final q_2 storage;
  private final Shutdownable lifecycle;
  private final ExecutorService executor;

  public SqlitePersister(q_2 storage, Shutdownable lifecycle) {
    this.storage = storage;
    this.lifecycle = lifecycle;
    executor = Executors.newSingleThreadExecutor(new CrashReportingThreadFactory());
    ((BackgroundService) lifecycle).start();
  }

  @Override public void send(final EventProtos$Message message) {
    final Runnable runnable = new Runnable() {
      @Override public void run() {
        storage.a(message);
      }
    };

    // Locking on the executor makes the shutdown check and the execute call atomic with respect to
    // close. A message that arrives during close is therefore dropped instead of being rejected
    // with RejectedExecutionException.
    synchronized(executor) {
      if (!executor.isShutdown()) {
        executor.execute(runnable);
      }
    }
  }

  @Override public synchronized void close() {
    Log.d(TAG, "Flushing events to storage and closing.");
    synchronized(executor) {
      executor.shutdown();
    }
    try {
      // Waits for queued messages to finish before the lifecycle is shut down and storage.b runs.
      executor.awaitTermination(100000, TimeUnit.SECONDS); // effectively infinite time
    } catch (InterruptedException e) {
      // On interrupt, close still goes on to shut down the lifecycle and call storage.b, even
      // though queued work may still be running.
      Log.d(TAG, "Executor interrupted prior to termination: " + e);
    }
    lifecycle.shutdown();
    storage.b();
    Log.d(TAG, "Finished closing.");
  }

}
