/*
 * Supplies a FirebirdAuthenticatedApi by delegating to RestApiModule, which receives a
 * RestApiServiceGenerator and an ApiTokenAuthenticationInterceptor taken from injected providers.
 * The constructor or the static create method wires the factory once. Each get call then pulls
 * values from both providers and hands them to the static provide method, which calls the module
 * and rejects a null result. The class stores no result, so whether each get returns a new API
 * depends on the module and the providers.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.data.datasource.rest.FirebirdAuthenticatedApi;

import javax.inject.Provider;

public final class RestApiModule_ProvideFirebirdAuthenticatedApiFactory implements Provider {
    /**
     * Module whose provideFirebirdAuthenticatedApi builds the API; it is kept so that get can call
     * it with freshly resolved dependencies.
     */
    private final RestApiModule module;
    private final Provider<RestApiServiceGenerator> serviceGeneratorProvider;
    private final Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider;

    public RestApiModule_ProvideFirebirdAuthenticatedApiFactory(RestApiModule restApiModule,
                                                                Provider<RestApiServiceGenerator> serviceGeneratorProvider,
                                                                Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider) {
        this.module = restApiModule;
        this.serviceGeneratorProvider = serviceGeneratorProvider;
        this.authInterceptorProvider = authInterceptorProvider;
    }

    /**
     * Static so that code already holding the dependencies can skip the factory instance; a null
     * from the module throws NullPointerException with the given message, so a missing API fails
     * here rather than at its first use.
     */
    public static FirebirdAuthenticatedApi provideFirebirdAuthenticatedApi(RestApiModule restApiModule,
                                                                           RestApiServiceGenerator restApiServiceGenerator,
                                                                           ApiTokenAuthenticationInterceptor apiTokenAuthenticationInterceptor) {
        FirebirdAuthenticatedApi api = restApiModule.provideFirebirdAuthenticatedApi(restApiServiceGenerator, apiTokenAuthenticationInterceptor);
        Objects.requireNonNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    @Override
    public FirebirdAuthenticatedApi get() {
        // The providers are resolved in argument order, generator first and interceptor second, on
        // every call.
        return provideFirebirdAuthenticatedApi(this.module, this.serviceGeneratorProvider.get(),
                this.authInterceptorProvider.get());
    }

    public static RestApiModule_ProvideFirebirdAuthenticatedApiFactory create(RestApiModule restApiModule,
                                                                              Provider<RestApiServiceGenerator> serviceGeneratorProvider,
                                                                              Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider) {
        return new RestApiModule_ProvideFirebirdAuthenticatedApiFactory(restApiModule, serviceGeneratorProvider, authInterceptorProvider);
    }
}
