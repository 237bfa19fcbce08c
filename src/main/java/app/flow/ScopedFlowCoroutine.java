/*
 * Coroutine used by ScopedFlow, built from a caller's context and continuation, that changes how J
 * handles a cancellation cause.
 */
package app.flow;

import coroutines.Continuation;
import coroutines.CoroutineContext;

final class ScopedFlowCoroutine<T> extends kotlinx.coroutines.internal.x<T> {
    @Override // kotlinx.coroutines.internal.x
    public final boolean J(Throwable cause) {
        // ChildCancelledException is treated as handled
        if (!(cause instanceof ChildCancelledException)) {
            // Any other cause goes to D, and J returns D's result unchanged.
            return D(cause);
        }
        return true;
    }

    public ScopedFlowCoroutine(CoroutineContext context, Continuation<? super T> continuation) {
        super(context, continuation);
    }
}
