/*
 * Provider for FirebirdApi. get() takes a RestApiServiceGenerator from its provider and passes it
 * to RestApiModule.provideFirebirdApi; unlike the calendar factory, it supplies no authentication
 * interceptor.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import javax.inject.Provider;

import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi;

public final class RestApiModule_ProvideFirebirdApiFactory implements Provider {
    private final RestApiModule module;
    /**
     * Looked up on each get() call.
     */
    private final Provider<RestApiServiceGenerator> serviceGeneratorProvider;

    public RestApiModule_ProvideFirebirdApiFactory(RestApiModule restApiModule, Provider<RestApiServiceGenerator> provider) {
        this.module = restApiModule;
        this.serviceGeneratorProvider = provider;
    }

    public static RestApiModule_ProvideFirebirdApiFactory create(RestApiModule restApiModule, Provider<RestApiServiceGenerator> provider) {
        return new RestApiModule_ProvideFirebirdApiFactory(restApiModule, provider);
    }

    public static FirebirdApi provideFirebirdApi(RestApiModule restApiModule, RestApiServiceGenerator restApiServiceGenerator) {
        FirebirdApi api = restApiModule.provideFirebirdApi(restApiServiceGenerator);
        // Rejects a null FirebirdApi with NullPointerException and this message.
        Objects.requireNonNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    @Override
    public FirebirdApi get() {
        // Every call repeats the lookup and the module call, since nothing is cached here.
        return provideFirebirdApi(this.module, this.serviceGeneratorProvider.get());
    }
}
