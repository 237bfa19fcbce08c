/*
 * Supplies a Retrofit.Builder from RestApiModule, given the Converter.Factory fetched from its
 * provider at each get call. The resulting builder is one input of the RestApiServiceGenerator
 * factory, and the static provide method rejects a null from the module.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import javax.inject.Provider;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class RestApiModule_ProvideRetrofitBuilderFactory implements Provider {
    private final RestApiModule module;
    private final Provider<Converter.Factory> converterFactoryProvider;

    public RestApiModule_ProvideRetrofitBuilderFactory(RestApiModule restApiModule, Provider<Converter.Factory> converterFactoryProvider) {
        this.module = restApiModule;
        this.converterFactoryProvider = converterFactoryProvider;
    }

    public static Retrofit.Builder provideRetrofitBuilder(RestApiModule restApiModule, Converter.Factory factory) {
        Retrofit.Builder builder = restApiModule.provideRetrofitBuilder(factory);
        Objects.requireNonNull(builder, "Cannot return null from a non-@Nullable @Provides method");
        return builder;
    }

    @Override
    public Retrofit.Builder get() {
        // Retrofit.Builder is mutable and this factory stores nothing, so whether callers share
        // one builder depends on the module.
        return provideRetrofitBuilder(this.module, this.converterFactoryProvider.get());
    }

    public static RestApiModule_ProvideRetrofitBuilderFactory create(RestApiModule restApiModule, Provider<Converter.Factory> converterFactoryProvider) {
        return new RestApiModule_ProvideRetrofitBuilderFactory(restApiModule, converterFactoryProvider);
    }
}
