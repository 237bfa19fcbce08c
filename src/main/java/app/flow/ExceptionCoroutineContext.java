/*
 * Lets a throwable travel alongside a coroutine context while every lookup answers exactly as the
 * wrapped context would.
 */
package app.flow;

import coroutines.CoroutineContext;
import app.function.Function2;

// Carries an exception and delegates all context operations to the wrapped context.
public final class ExceptionCoroutineContext implements CoroutineContext {
   /**
    * Public and read directly, and not a context Element, so get and fold never expose it.
    */
   public final Throwable e;
   private final CoroutineContext context;

    public ExceptionCoroutineContext(Throwable e, CoroutineContext context) {
        this.e = e;
        this.context = context;
    }

    /**
     * Returns the wrapped context's sum rather than a new wrapper, so the resulting context no
     * longer carries e. The same holds for minusKey.
     */
    @Override // coroutines.CoroutineContext
    public final CoroutineContext plus(CoroutineContext other) {
        return this.context.plus(other);
    }

    @Override // coroutines.CoroutineContext
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return this.context.minusKey(key);
    }

    @Override // coroutines.CoroutineContext
    public final <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(initial, operation);
    }

    @Override // coroutines.CoroutineContext
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }
}
