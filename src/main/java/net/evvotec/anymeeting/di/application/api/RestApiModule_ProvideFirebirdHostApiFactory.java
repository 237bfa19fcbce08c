/*
 * Supplies a FirebirdHostApi from RestApiModule, using a RestApiServiceGenerator and an
 * ApiTokenAuthenticationInterceptor obtained from providers on each get call. The static provide
 * method does the module call and a null check, so the instance path through get and direct static
 * use behave the same.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.data.datasource.rest.FirebirdHostApi;

import javax.inject.Provider;

public final class RestApiModule_ProvideFirebirdHostApiFactory implements Provider {
    private final RestApiModule module;
    private final Provider<RestApiServiceGenerator> serviceGeneratorProvider;
    private final Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider;

    public RestApiModule_ProvideFirebirdHostApiFactory(RestApiModule restApiModule, Provider<RestApiServiceGenerator> serviceGeneratorProvider, Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider) {
        this.module = restApiModule;
        this.serviceGeneratorProvider = serviceGeneratorProvider;
        this.authInterceptorProvider = authInterceptorProvider;
    }

    public static FirebirdHostApi provideFirebirdHostApi(RestApiModule restApiModule, RestApiServiceGenerator restApiServiceGenerator, ApiTokenAuthenticationInterceptor apiTokenAuthenticationInterceptor) {
        FirebirdHostApi api = restApiModule.provideFirebirdHostApi(restApiServiceGenerator, apiTokenAuthenticationInterceptor);
        Objects.requireNonNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    @Override
    public FirebirdHostApi get() {
        // No result is kept: each call resolves both providers again and asks the module anew.
        return provideFirebirdHostApi(this.module, serviceGeneratorProvider.get(), authInterceptorProvider.get());
    }

    /**
     * Same effect as the constructor; it lets wiring code build the factory without using new.
     */
    public static RestApiModule_ProvideFirebirdHostApiFactory create(RestApiModule restApiModule, Provider<RestApiServiceGenerator> serviceGeneratorProvider, Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider) {
        return new RestApiModule_ProvideFirebirdHostApiFactory(restApiModule, serviceGeneratorProvider, authInterceptorProvider);
    }
}
