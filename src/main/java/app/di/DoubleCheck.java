/*
 * Wraps a provider so that its value is created once and then reused. It uses double-checked
 * locking: an unlocked volatile read first, then a synchronized recheck before the delegate is
 * called. The delegate is dropped once a value is stored.
 */
package app.di;

import java.util.Objects;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile Object instance = UNINITIALIZED;
    private volatile Provider<T> delegate;

    private DoubleCheck(Provider<T> provider) {
        this.delegate = provider;
    }

    public static <P extends Provider<T>, T> Provider<T> provider(P provider) {
        Objects.requireNonNull(provider);
        // A provider that is already a DoubleCheck is returned as is, so wrapping twice never adds
        // a second layer.
        return provider instanceof DoubleCheck ? provider : new DoubleCheck(provider);
    }

    private static Object checkSameInstance(Object old, Object instance) {
        if ((old != UNINITIALIZED) && (old != instance)) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning different results: " + old
                            + " & " + instance + ". This is likely due to a circular dependency.");
        }
        return instance;
    }

    @Override
    public T get() {
        Object instance = this.instance;
        if (instance == UNINITIALIZED) {
            synchronized (this) {
                instance = this.instance;
                if (instance == UNINITIALIZED) {
                    instance = delegate.get();
                    // The lock is reentrant, so delegate.get() can call back into get() on the
                    // same thread; if that inner call stored a value, both results must be the
                    // same object.
                    checkSameInstance(this.instance, instance);
                    this.instance = instance;
                    // The delegate is not needed after the value has been stored.
                    delegate = null;
                }
            }
        }
        return (T) instance;
    }
}
