/*
 * Provider for the Retrofit Converter.Factory. get() takes a Gson from its provider, passes it to
 * RestApiModule.provideConverterFactory and rejects a null factory.
 */
package net.evvotec.anymeeting.di.application.api;

import com.google.gson.Gson;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.Converter;

public final class RestApiModule_ProvideConverterFactoryFactory implements Provider {
    /**
     * Queried on every get(), not at construction.
     */
    private final Provider<Gson> gsonProvider;
    private final RestApiModule module;

    public RestApiModule_ProvideConverterFactoryFactory(RestApiModule restApiModule, Provider<Gson> provider) {
        this.module = restApiModule;
        this.gsonProvider = provider;
    }

    public static RestApiModule_ProvideConverterFactoryFactory create(RestApiModule restApiModule, Provider<Gson> provider) {
        return new RestApiModule_ProvideConverterFactoryFactory(restApiModule, provider);
    }

    public static Converter.Factory provideConverterFactory(RestApiModule restApiModule, Gson gson) {
        Converter.Factory factory = restApiModule.provideConverterFactory(gson);
        // A null factory fails here with NullPointerException.
        Objects.requireNonNull(factory, "Cannot return null from a non-@Nullable @Provides method");
        return factory;
    }

    @Override
    public Converter.Factory get() {
        // Each call builds through the module again, and no result is cached in this class.
        return provideConverterFactory(this.module, this.gsonProvider.get());
    }
}
