/*
 * Provider for ApiTokenAuthenticationInterceptor. get() takes an ITokenProvider from its provider,
 * passes it to RestApiModule.provideApiTokenAuthenticationInterceptor and returns the module's
 * result after a null check.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import javax.inject.Provider;

import net.evvotec.anymeeting.common.data.auth.ITokenProvider;
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor;

public final class RestApiModule_ProvideApiTokenAuthenticationInterceptorFactory implements Provider {
    private final RestApiModule module;
    /**
     * Looked up on every get(), so the interceptor receives whatever ITokenProvider that binding
     * yields at that moment.
     */
    private final Provider<ITokenProvider> tokenProvider;

    public RestApiModule_ProvideApiTokenAuthenticationInterceptorFactory(RestApiModule restApiModule, Provider<ITokenProvider> provider) {
        this.module = restApiModule;
        this.tokenProvider = provider;
    }

    public static RestApiModule_ProvideApiTokenAuthenticationInterceptorFactory create(RestApiModule restApiModule, Provider<ITokenProvider> provider) {
        return new RestApiModule_ProvideApiTokenAuthenticationInterceptorFactory(restApiModule, provider);
    }

    /**
     * Usable without a factory instance when the module and ITokenProvider are already at hand.
     */
    public static ApiTokenAuthenticationInterceptor provideApiTokenAuthenticationInterceptor(RestApiModule restApiModule, ITokenProvider iTokenProvider) {
        ApiTokenAuthenticationInterceptor interceptor = restApiModule.provideApiTokenAuthenticationInterceptor(iTokenProvider);
        // A null from the module throws NullPointerException rather than being injected.
        Objects.requireNonNull(interceptor, "Cannot return null from a non-@Nullable @Provides method");
        return interceptor;
    }

    @Override
    public ApiTokenAuthenticationInterceptor get() {
        return provideApiTokenAuthenticationInterceptor(this.module, this.tokenProvider.get());
    }
}
