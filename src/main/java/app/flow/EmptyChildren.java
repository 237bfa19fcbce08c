/*
 * Shared zero-length continuation array, so callers need not allocate their own empty one.
 */
package app.flow;

import app.kotlin.Unit;
import coroutines.Continuation;

public final class EmptyChildren {
    public static final Continuation<Unit>[] EMPTY_CHILDREN = new Continuation[0];
}
