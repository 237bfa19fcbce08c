/*
 * Supplies the Gson instance from RestApiModule. It has no dependencies, so get only forwards to
 * the static provide method, which throws NullPointerException if the module returns null.
 */
package net.evvotec.anymeeting.di.application.api;

import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

public final class RestApiModule_ProvideGsonFactory implements Provider {
    private final RestApiModule module;

    public RestApiModule_ProvideGsonFactory(RestApiModule restApiModule) {
        this.module = restApiModule;
    }

    /**
     * Nothing here stores the Gson, so whether callers share one depends on the module's method.
     */
    public static Gson provideGson(RestApiModule restApiModule) {
        Gson gson = restApiModule.provideGson();
        Objects.requireNonNull(gson, "Cannot return null from a non-@Nullable @Provides method");
        return gson;
    }

    @Override
    public Gson get() {
        return provideGson(this.module);
    }

    public static RestApiModule_ProvideGsonFactory create(RestApiModule restApiModule) {
        return new RestApiModule_ProvideGsonFactory(restApiModule);
    }
}
