/*
 * Provider that builds a client from a ClassBridge. Every get call queries the Context provider
 * and passes its result to createClient, so each get yields a new createClient call.
 */
package di;

import android.content.Context;

import app.util.reflect.ClassBridge;

import javax.inject.Provider;

public final class ModuleContextFactory implements Provider {
    private final ClassBridge module;
    private final Provider<Context> contextProvider;

    public ModuleContextFactory(ClassBridge classBridge, Provider<Context> provider) {
        this.module = classBridge;
        this.contextProvider = provider;
    }

    @Override
    public final Object get() {
        return this.module.createClient(this.contextProvider.get());
    }
}
