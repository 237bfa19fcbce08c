/*
 * Provider that builds a new EmojiConverter on each get(), taking a Gson from the injected
 * provider every time.
 */
package app.chat.emoji;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class ServiceBinder implements Provider {
    private final Provider<Gson> gsonProvider;

    public ServiceBinder(Provider<Gson> gsonProvider) {
        this.gsonProvider = gsonProvider;
    }

    @Override
    public Object get() {
        Gson gson = gsonProvider.get();
        return new EmojiConverter(gson);
    }

}
