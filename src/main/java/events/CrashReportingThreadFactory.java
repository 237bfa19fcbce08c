/*
 * Creates threads whose runnable is wrapped so that any Throwable escaping it, apart from
 * ThreadDeath, goes to HeapCrashHandler.reportCrash instead of propagating out of run. The stack
 * trace of the thread calling newThread is captured and stored with the wrapper.
 */
package events;

import java.util.Arrays;
import java.util.concurrent.ThreadFactory;

public final class CrashReportingThreadFactory implements ThreadFactory {
    static final class CrashReportingRunnable implements Runnable {
        private final Runnable delegate;
        private final StackTraceElement[] elements;

        @Override
        public final void run() {
            try {
                delegate.run();
            } catch (ThreadDeath death) {
                throw death;
            } catch (Throwable throwable) {
                StackTraceElement[] creationTrace = this.elements;
                new Throwable().setStackTrace(creationTrace);
                HeapCrashHandler.reportCrash(throwable);
            }
        }

        CrashReportingRunnable(Runnable delegate, StackTraceElement[] elements) {
            this.delegate = delegate;
            this.elements = elements;
        }
    }

    @Override
    public Thread newThread(Runnable runnable) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Skips index 0 of the trace, so the stored trace starts one frame closer to the caller of
        // newThread.
        StackTraceElement[] elements = Arrays.copyOfRange(stackTrace, 1, stackTrace.length);
        CrashReportingRunnable wrapped = new CrashReportingRunnable(runnable, elements);
        return new Thread(wrapped);
    }
}
