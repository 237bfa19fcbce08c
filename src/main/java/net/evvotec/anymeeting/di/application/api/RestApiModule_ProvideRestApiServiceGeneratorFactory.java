/*
 * Supplies the RestApiServiceGenerator that the FirebirdAuthenticatedApi, FirebirdHostApi and
 * StsApi factories take as a dependency. It pulls a Retrofit.Builder, an OkHttpClient and a
 * Configuration from their providers when get runs and hands them to RestApiModule. The static
 * provide method rejects a null result. The Retrofit builder and Configuration factories therefore
 * sit upstream of every API factory in this chain.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import net.evvotec.anymeeting.common.data.model.Configuration;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RestApiModule_ProvideRestApiServiceGeneratorFactory implements Provider {
    private final RestApiModule module;
    private final Provider<Retrofit.Builder> retrofitBuilderProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<Configuration> configurationProvider;

    public RestApiModule_ProvideRestApiServiceGeneratorFactory(RestApiModule restApiModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Configuration> configurationProvider) {
        this.module = restApiModule;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.configurationProvider = configurationProvider;
    }

    /**
     * Arguments reach the module in the order builder, client, configuration; the null check turns
     * a missing generator into an immediate NullPointerException.
     */
    public static RestApiServiceGenerator provideRestApiServiceGenerator(RestApiModule restApiModule, Retrofit.Builder builder, OkHttpClient okHttpClient, Configuration configuration) {
        RestApiServiceGenerator generator = restApiModule.provideRestApiServiceGenerator(builder, okHttpClient, configuration);
        Objects.requireNonNull(generator, "Cannot return null from a non-@Nullable @Provides method");
        return generator;
    }

    @Override
    public RestApiServiceGenerator get() {
        // All three providers are resolved per call, so a new builder, client or configuration is
        // obtained each time unless those providers return shared instances.
        return provideRestApiServiceGenerator(this.module, this.retrofitBuilderProvider.get(), this.okHttpClientProvider.get(), this.configurationProvider.get());
    }

    public static RestApiModule_ProvideRestApiServiceGeneratorFactory create(RestApiModule restApiModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Configuration> configurationProvider) {
        return new RestApiModule_ProvideRestApiServiceGeneratorFactory(restApiModule, retrofitBuilderProvider, okHttpClientProvider, configurationProvider);
    }
}
