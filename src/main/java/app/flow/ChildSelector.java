/*
 * Abstract test on a value of type F, paired with access to its child continuations.
 */
package app.flow;

import app.kotlin.Unit;
import coroutines.Continuation;

public abstract class ChildSelector<F> {
    public abstract Continuation<Unit>[] getChildren(F f);

    public abstract boolean matches(F f);
}
