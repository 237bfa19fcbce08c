/*
 * Provider for CalendarApi. get() obtains a RestApiServiceGenerator and an
 * ApiTokenAuthenticationInterceptor from their providers and lets RestApiModule.provideCalendarApi
 * combine them, rejecting a null result.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import javax.inject.Provider;

import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor;
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator;
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi;

public final class RestApiModule_ProvideCalendarApiFactory implements Provider {
    /**
     * Supplies the token interceptor passed to the module along with the service generator.
     */
    private final Provider<ApiTokenAuthenticationInterceptor> authInterceptorProvider;
    private final RestApiModule module;
    private final Provider<RestApiServiceGenerator> serviceGeneratorProvider;

    /**
     * Argument order matters: the generator provider comes before the interceptor provider,
     * matching provideCalendarApi.
     */
    public RestApiModule_ProvideCalendarApiFactory(RestApiModule restApiModule, Provider<RestApiServiceGenerator> provider, Provider<ApiTokenAuthenticationInterceptor> provider2) {
        this.module = restApiModule;
        this.serviceGeneratorProvider = provider;
        this.authInterceptorProvider = provider2;
    }

    public static RestApiModule_ProvideCalendarApiFactory create(RestApiModule restApiModule, Provider<RestApiServiceGenerator> provider, Provider<ApiTokenAuthenticationInterceptor> provider2) {
        return new RestApiModule_ProvideCalendarApiFactory(restApiModule, provider, provider2);
    }

    public static CalendarApi provideCalendarApi(RestApiModule restApiModule, RestApiServiceGenerator restApiServiceGenerator, ApiTokenAuthenticationInterceptor apiTokenAuthenticationInterceptor) {
        CalendarApi api = restApiModule.provideCalendarApi(restApiServiceGenerator, apiTokenAuthenticationInterceptor);
        // A null CalendarApi fails with NullPointerException carrying this message.
        Objects.requireNonNull(api, "Cannot return null from a non-@Nullable @Provides method");
        return api;
    }

    @Override
    public CalendarApi get() {
        // The generator is fetched before the interceptor, and every call repeats both lookups and
        // the module call.
        return provideCalendarApi(this.module, this.serviceGeneratorProvider.get(), this.authInterceptorProvider.get());
    }
}
