/*
 * Provider for the OkHttpClient. get() pulls a builder and a Context from their providers, hands
 * both to HttpClientModule.provideOkHttpClient and rejects a null client.
 */
package net.evvotec.anymeeting.di.application.api;

import android.content.Context;

import java.util.Objects;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpClientModule_ProvideOkHttpClientFactory implements Provider {
    private final Provider<Context> contextProvider;
    /**
     * Supplies the builder that the module turns into a client; which builder binding feeds it is
     * decided by whoever calls create.
     */
    private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;
    private final HttpClientModule module;

    public HttpClientModule_ProvideOkHttpClientFactory(HttpClientModule httpClientModule, Provider<OkHttpClient.Builder> provider, Provider<Context> provider2) {
        this.module = httpClientModule;
        this.okHttpBuilderProvider = provider;
        this.contextProvider = provider2;
    }

    public static HttpClientModule_ProvideOkHttpClientFactory create(HttpClientModule httpClientModule, Provider<OkHttpClient.Builder> provider, Provider<Context> provider2) {
        return new HttpClientModule_ProvideOkHttpClientFactory(httpClientModule, provider, provider2);
    }

    public static OkHttpClient provideOkHttpClient(HttpClientModule httpClientModule, OkHttpClient.Builder builder, Context context) {
        OkHttpClient client = httpClientModule.provideOkHttpClient(builder, context);
        // A null client aborts injection with NullPointerException.
        Objects.requireNonNull(client, "Cannot return null from a non-@Nullable @Provides method");
        return client;
    }

    @Override
    public OkHttpClient get() {
        // The builder is fetched before the Context, and each call repeats both lookups and the
        // module call with no caching here.
        return provideOkHttpClient(this.module, this.okHttpBuilderProvider.get(), this.contextProvider.get());
    }
}
