/*
 * Cancellation exception for a cancelled child of a scoped flow, which ScopedFlowCoroutine treats
 * as already handled.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class ChildCancelledException extends CancellationException {
    public ChildCancelledException() {
        super("Child of the scoped flow was cancelled");
    }

    /**
     * Skips capturing a stack trace to keep construction cheap.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
