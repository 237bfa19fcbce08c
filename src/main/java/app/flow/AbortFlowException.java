/*
 * Cancellation exception that keeps the collector whose flow was aborted, so a handler can compare
 * it against its own collector.
 */
package app.flow;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
   private final kotlinx.coroutines.flow.FlowCollector<?> flow;

    public AbortFlowException(kotlinx.coroutines.flow.FlowCollector<?> flow) {
        super("Flow was aborted, no more elements needed");
        this.flow = flow;
    }

    public final kotlinx.coroutines.flow.FlowCollector<?> getFlow() {
        return this.flow;
    }

    /**
     * Leaves the stack trace empty instead of walking the stack, which makes creating this
     * exception cheap.
     */
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
