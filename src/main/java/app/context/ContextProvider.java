/*
 * Hands out the Context stored in a ContextHolder, and throws a NullPointerException with a
 * message if that context is null.
 */
package app.context;

import android.content.Context;

import java.util.Objects;

public final class ContextProvider {

    public static Context provideContext(ContextHolder module) {
        Context provideContext = module.getContext();
        Objects.requireNonNull(provideContext, "Cannot return null from a non-@Nullable @Provides method");
        return provideContext;
    }
}
