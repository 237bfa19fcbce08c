/*
 * Supplies a StsApi from RestApiModule using the RestApiServiceGenerator and a
 * ClientIdAuthInterceptor. The Firebird APIs take an ApiTokenAuthenticationInterceptor instead.
 * Both dependencies are drawn from providers each time get runs, and the static provide method
 * rejects a null result.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import net.evvotec.anymeeting.common.data.auth.interceptors.ClientIdAuthInterceptor;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.data.datasource.rest.StsApi;

import javax.inject.Provider;

public final class RestApiModule_ProvideStsApiFactory implements Provider {
    private final RestApiModule module;
    private final Provider<RestApiServiceGenerator> serviceGeneratorProvider;
    /**
     * Typed to ClientIdAuthInterceptor; using the token interceptor instead would also require
     * changing the parameter of RestApiModule's provideStsApi.
     */
    private final Provider<ClientIdAuthInterceptor> authInterceptorProvider;

    public RestApiModule_ProvideStsApiFactory(RestApiModule restApiModule, Provider<RestApiServiceGenerator> serviceGeneratorProvider, Provider<ClientIdAuthInterceptor> authInterceptorProvider) {
        this.module = restApiModule;
        this.serviceGeneratorProvider = serviceGeneratorProvider;
        this.authInterceptorProvider = authInterceptorProvider;
    }

    public static StsApi provideStsApi(RestApiModule restApiModule, RestApiServiceGenerator restApiServiceGenerator, ClientIdAuthInterceptor clientIdAuthInterceptor) {
        StsApi api = restApiModule.provideStsApi(restApiServiceGenerator, clientIdAuthInterceptor);
        Objects.requireNonNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    @Override
    public StsApi get() {
        // The generator is resolved before the interceptor, and neither is kept between calls.
        return provideStsApi(this.module, this.serviceGeneratorProvider.get(), this.authInterceptorProvider.get());
    }

    public static RestApiModule_ProvideStsApiFactory create(RestApiModule restApiModule, Provider<RestApiServiceGenerator> serviceGeneratorProvider, Provider<ClientIdAuthInterceptor> authInterceptorProvider) {
        return new RestApiModule_ProvideStsApiFactory(restApiModule, serviceGeneratorProvider, authInterceptorProvider);
    }
}
