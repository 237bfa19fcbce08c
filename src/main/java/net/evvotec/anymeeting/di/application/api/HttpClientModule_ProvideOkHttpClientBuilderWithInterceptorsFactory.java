/*
 * Provider for an OkHttpClient.Builder with interceptors. get() fetches a Context from its
 * provider and passes it to HttpClientModule.provideOkHttpClientBuilderWithInterceptors, failing
 * on a null result.
 */
package net.evvotec.anymeeting.di.application.api;

import android.content.Context;

import java.util.Objects;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpClientModule_ProvideOkHttpClientBuilderWithInterceptorsFactory implements Provider {
    /**
     * Resolved on each get() call, not at construction.
     */
    private final Provider<Context> contextProvider;
    private final HttpClientModule module;

    public HttpClientModule_ProvideOkHttpClientBuilderWithInterceptorsFactory(HttpClientModule httpClientModule, Provider<Context> provider) {
        this.module = httpClientModule;
        this.contextProvider = provider;
    }

    public static HttpClientModule_ProvideOkHttpClientBuilderWithInterceptorsFactory create(HttpClientModule httpClientModule, Provider<Context> provider) {
        return new HttpClientModule_ProvideOkHttpClientBuilderWithInterceptorsFactory(httpClientModule, provider);
    }

    public static OkHttpClient.Builder provideOkHttpClientBuilderWithInterceptors(HttpClientModule httpClientModule, Context context) {
        OkHttpClient.Builder builder = httpClientModule.provideOkHttpClientBuilderWithInterceptors(context);
        // Throws NullPointerException with this message when the module returns null.
        Objects.requireNonNull(builder, "Cannot return null from a non-@Nullable @Provides method");
        return builder;
    }

    @Override
    public OkHttpClient.Builder get() {
        // Each call repeats the Context lookup and the module call, since nothing is cached in
        // this class.
        return provideOkHttpClientBuilderWithInterceptors(this.module, this.contextProvider.get());
    }
}
