/*
 * Provider for ClientIdAuthInterceptor that has no dependencies of its own. get() calls
 * RestApiModule.provideClientIdAuthInterceptor and rejects a null result.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import javax.inject.Provider;

import net.evvotec.anymeeting.common.data.auth.interceptors.ClientIdAuthInterceptor;

public final class RestApiModule_ProvideClientIdAuthInterceptorFactory implements Provider {
    private final RestApiModule module;

    public RestApiModule_ProvideClientIdAuthInterceptorFactory(RestApiModule restApiModule) {
        this.module = restApiModule;
    }

    /**
     * Same as calling the constructor directly.
     */
    public static RestApiModule_ProvideClientIdAuthInterceptorFactory create(RestApiModule restApiModule) {
        return new RestApiModule_ProvideClientIdAuthInterceptorFactory(restApiModule);
    }

    public static ClientIdAuthInterceptor provideClientIdAuthInterceptor(RestApiModule restApiModule) {
        ClientIdAuthInterceptor interceptor = restApiModule.provideClientIdAuthInterceptor();
        // Throws NullPointerException with this message if the module returns null.
        Objects.requireNonNull(interceptor, "Cannot return null from a non-@Nullable @Provides method");
        return interceptor;
    }

    @Override
    public ClientIdAuthInterceptor get() {
        // The module is invoked on every call, and this class keeps no instance.
        return provideClientIdAuthInterceptor(this.module);
    }
}
