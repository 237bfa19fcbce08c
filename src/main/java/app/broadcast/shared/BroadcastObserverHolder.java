/*
 * Holds one JsonOptionsImpl built once at class load from five ReflectionFactory.create() results,
 * and always hands out that same instance as JsonOptions.
 */
package app.broadcast.shared;

import app.reflect.ReflectionFactory;

public final class BroadcastObserverHolder {
    private static final JsonOptionsImpl instance = new JsonOptionsImpl(
            ReflectionFactory.create(),
            ReflectionFactory.create(),
            ReflectionFactory.create(),
            ReflectionFactory.create(),
            ReflectionFactory.create()
    );

    public static final JsonOptions getInstance() {
        return instance;
    }
}
