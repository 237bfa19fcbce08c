/*
 * Disables Heap after the first unhandled error. The first reportCrash logs the error, closes the
 * registered MessageSink, sets the flag that isDisabled reads, and passes the error with the
 * reporter's context to z_2.b. Later calls return at once, so setReporter and setClient must run
 * first to take effect.
 */
package events;

import android.content.Context;
import android.util.Log;

import com.heapanalytics.android.internal.z_2;

import navui.ActivityResultHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HeapCrashHandler {
    public interface ContextHolder {
    }

    private static final AtomicBoolean disabled = new AtomicBoolean(false);

    private static ContextHolder reporter;
    private static MessageSink client;

    private static volatile boolean heapDisabled = false;

    public static void reportCrash(Throwable throwable) {
        try {
            // compareAndSet lets exactly one caller through, across threads; every later report is
            // ignored.
            if (!disabled.compareAndSet(false, true)) {
                return;
            }

            Log.e("Heap", "Disabling Heap due to unhandled exception/error:\n" + Log.getStackTraceString(throwable));

            final MessageSink currentClient = client;

            if (currentClient != null) {
                currentClient.close();
            }

            heapDisabled = true;

            // The reporter is cast to ActivityResultHandler; if it is null or of another type, the
            // exception is swallowed below, after the client has already been closed.
            z_2.b((Context) ((ActivityResultHandler) reporter).context, throwable);
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable ignored) {
        }
    }

    public static boolean isDisabled() {
        return heapDisabled;
    }

    public static void setReporter(ContextHolder reporter) {
        HeapCrashHandler.reporter = reporter;
    }

    public static void setClient(MessageSink client) {
        HeapCrashHandler.client = client;
    }
}
