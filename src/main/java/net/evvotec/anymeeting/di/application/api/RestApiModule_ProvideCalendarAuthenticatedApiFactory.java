/*
 * Supplies CalendarAuthenticatedApi through the Provider interface. The factory keeps the module
 * and two providers, and each get pulls a service generator and an auth interceptor from them and
 * hands both to the module's provide method. The static provideCalendarAuthenticatedApi can be
 * called directly and rejects a null result.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.data.datasource.rest.CalendarAuthenticatedApi;

import javax.inject.Provider;

public final class RestApiModule_ProvideCalendarAuthenticatedApiFactory implements Provider<CalendarAuthenticatedApi> {
    private final Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider;
    private final RestApiModule module;
    private final Provider<RestApiServiceGenerator> serviceGeneratorProvider;

    public RestApiModule_ProvideCalendarAuthenticatedApiFactory(RestApiModule restApiModule, Provider<RestApiServiceGenerator> provider, Provider<ApiTokenAuthenticationInterceptor> provider2) {
        this.module = restApiModule;
        this.serviceGeneratorProvider = provider;
        this.authInterceptorProvider = provider2;
    }

    @Override
    public CalendarAuthenticatedApi get() {
        // Both providers are queried on every get, so no result is cached here; whether the same
        // instance comes back depends on the providers and the module.
        return provideCalendarAuthenticatedApi(this.module, this.serviceGeneratorProvider.get(), this.authInterceptorProvider.get());
    }

    public static RestApiModule_ProvideCalendarAuthenticatedApiFactory create(RestApiModule restApiModule, Provider<RestApiServiceGenerator> provider, Provider<ApiTokenAuthenticationInterceptor> provider2) {
        return new RestApiModule_ProvideCalendarAuthenticatedApiFactory(restApiModule, provider, provider2);
    }

    public static CalendarAuthenticatedApi provideCalendarAuthenticatedApi(RestApiModule restApiModule, RestApiServiceGenerator restApiServiceGenerator, ApiTokenAuthenticationInterceptor apiTokenAuthenticationInterceptor) {
        CalendarAuthenticatedApi api = restApiModule.provideCalendarAuthenticatedApi(restApiServiceGenerator, apiTokenAuthenticationInterceptor);
        // A null from the module becomes a NullPointerException with this message, so callers
        // never receive a null api.
        Objects.requireNonNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }
}
