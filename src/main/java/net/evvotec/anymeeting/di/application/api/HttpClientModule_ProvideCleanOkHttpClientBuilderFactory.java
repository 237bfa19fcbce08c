/*
 * Injection provider for a plain OkHttpClient.Builder. get() delegates to
 * HttpClientModule.provideCleanOkHttpClientBuilder through the static helper, which rejects a null
 * result.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpClientModule_ProvideCleanOkHttpClientBuilderFactory implements Provider {
    private final HttpClientModule module;

    public HttpClientModule_ProvideCleanOkHttpClientBuilderFactory(HttpClientModule httpClientModule) {
        this.module = httpClientModule;
    }

    /**
     * Equivalent to calling the constructor.
     */
    public static HttpClientModule_ProvideCleanOkHttpClientBuilderFactory create(HttpClientModule httpClientModule) {
        return new HttpClientModule_ProvideCleanOkHttpClientBuilderFactory(httpClientModule);
    }

    public static OkHttpClient.Builder provideCleanOkHttpClientBuilder(HttpClientModule httpClientModule) {
        OkHttpClient.Builder builder = httpClientModule.provideCleanOkHttpClientBuilder();
        // A null from the module fails here with NullPointerException instead of being injected.
        Objects.requireNonNull(builder, "Cannot return null from a non-@Nullable @Provides method");
        return builder;
    }

    @Override
    public OkHttpClient.Builder get() {
        // Nothing is cached here, so each call asks the module again.
        return provideCleanOkHttpClientBuilder(this.module);
    }
}
