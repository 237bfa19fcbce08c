/*
 * Singleton Provider, created lazily through a holder class, whose get() returns a fresh
 * ConferenceStateMapper on each call.
 */
package app.chat.emoji;

import javax.inject.Provider;

public final class StoreProvider implements Provider {

    private static final class Holder {
        private static final StoreProvider INSTANCE = new StoreProvider();
    }

    public static StoreProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Object get() {
        return new ConferenceStateMapper();
    }
}
