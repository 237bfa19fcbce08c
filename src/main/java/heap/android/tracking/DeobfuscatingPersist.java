/*
 * Message sink that rewrites each message with a class-name map and then forwards it to a delegate
 * sink. The constructor queues a task that loads the map from a bundled resource, one entry per
 * line, on a single-thread executor. Every send also runs on that executor, so each conversion
 * runs after loading has finished and sees the whole map. close shuts the executor down and waits
 * for queued conversions to drain before it closes the delegate.
 */
package heap.android.tracking;

import android.util.Log;

import com.heapanalytics.android.internal.EventProtos;

import events.CrashReportingThreadFactory;
import events.MessageSink;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Create mapping from obfuscated Java classes to original class names, and transform messages in
 * order to represent obfuscated classes properly.
 */
public final class DeobfuscatingPersist implements MessageSink {
  private static final String LOG_TAG = "HeapDeobfuscatingPersist";

  // Used to do the actual message change using generated class list mapping file:
  private final com.heapanalytics.android.internal.c0_2 eventConverter =
      new com.heapanalytics.android.internal.c0_2();

  /**
   * Keys are the right-hand names from the mapping file and values are the full names on the left.
   * The map is filled and read only on the executor thread.
   */
  private HashMap<String, String> classMap;

  // Receives the converted messages.
  private final MessageSink delegate;

  // Processes messages off the calling thread.
  private final ExecutorService executor;

  public DeobfuscatingPersist(MessageSink delegate) {
    classMap = new HashMap<>();

    this.delegate = delegate;
    executor = Executors.newSingleThreadExecutor(new CrashReportingThreadFactory());

    executor.execute(new Runnable() {
      @Override
      public void run() {
        // If the resource is absent, the map stays empty, but messages are still converted and
        // forwarded.
        InputStream stream =
            getClass().getResourceAsStream("/com/heapanalytics/android/internal/heap_class_mappings.txt");

        if (stream == null) {
          Log.w(LOG_TAG, "Class mapping file not found. Obfuscated Java classes will not be deobfuscated.");
          return;
        }

        try (InputStreamReader isr = new InputStreamReader(stream);
             BufferedReader buffer = new BufferedReader(isr)) {
          String line;
          while ((line = buffer.readLine()) != null) {
            if (line.length() > 0) {
              // Example: the line "com.example.Foo -> a:" loses its last character, is split on
              // "->" and trimmed, and stores key "a" with value "com.example.Foo".
              String[] classNames = line.substring(0, line.length() - 1).split("->");

              String fullName = classNames[0].trim();
              String obfuscatedName = classNames[1].trim();

              classMap.put(obfuscatedName, fullName);
            }
          }
        } catch (IOException ex) {
          Log.e(LOG_TAG, "error generating class map: ", ex);
          // After this shutdown, scheduleAfcTask drops every later send, while tasks already
          // queued still run.
          executor.shutdown();
        }
      }
    });
  }

  @Override
  public void send(final EventProtos.Message message) {
    Runnable task = new Runnable() {
      @Override
      public void run() {
        // The map is handed to a directly; this runs on the executor thread, after the loading
        // task.
        EventProtos.Message withFullClass = eventConverter.a(message, classMap);
        delegate.send(withFullClass);
      }
    };

    scheduleAfcTask(task);
  }

  @Override
  public synchronized void close() {
    Log.d(LOG_TAG, "Flushing events to storage and closing.");

    // Locking the executor makes shutdown atomic with the isShutdown check in scheduleAfcTask, so
    // no task is submitted to an executor that has already shut down.
    synchronized (executor) {
      executor.shutdown();
    }

    try {
      // Lets queued conversions reach the delegate before it is closed; if the wait is
      // interrupted, the delegate is closed anyway.
      executor.awaitTermination(100000, TimeUnit.SECONDS);
    } catch (InterruptedException ex) {
      Log.d(LOG_TAG, "Executor interrupted prior to termination: " + ex);
    }

    delegate.close();
    Log.d(LOG_TAG, "Finished closing.");
  }

  /**
   * Runs the task on the executor unless it has already been shut down.
   */
  private void scheduleAfcTask(Runnable task) {
    synchronized (executor) {
      if (!executor.isShutdown()) executor.execute(task);
    }
  }
}
