/*
 * Injection provider that returns the Context held by a ContextHolder and fails fast if that
 * Context is null.
 */
package di;

import android.content.Context;

import java.util.Objects;

import javax.inject.Provider;

public final class ContextProvider implements Provider {
    private final ContextHolder contextHolder;

    public ContextProvider(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public final Object get() {
        Context context = this.contextHolder.getContext();
        // Throws NullPointerException with this message instead of passing null to consumers that
        // expect a non-null Context.
        Objects.requireNonNull(context, "Cannot return null from a non-@Nullable @Provides method");
        return context;
    }
}
