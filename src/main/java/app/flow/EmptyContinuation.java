/*
 * Singleton continuation with the empty coroutine context that ignores whatever it is resumed
 * with.
 */
package app.flow;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private EmptyContinuation() {
    }

    @Override // coroutines.Continuation
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    /**
     * Discards the result, whether success or failure, so resuming this continuation has no
     * effect.
     */
    @Override // coroutines.Continuation
    public final void resumeWith(Object obj) {
    }
}
