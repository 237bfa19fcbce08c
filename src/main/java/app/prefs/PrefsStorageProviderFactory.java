/*
 * Injection provider that builds a SessionPrefsStore from three PrefsStorage instances, one each
 * for user, debug and meeting preferences, each taken from its own provider.
 */
package app.prefs;

import javax.inject.Provider;

import net.evvotec.anymeeting.common.data.cache.PrefsStorage;

public final class PrefsStorageProviderFactory implements Provider {
    private final Provider<PrefsStorage> userPrefsProvider;
    private final Provider<PrefsStorage> debugPrefsProvider;
    private final Provider<PrefsStorage> meetingPrefsProvider;

    public PrefsStorageProviderFactory(Provider<PrefsStorage> userPrefsProvider, Provider<PrefsStorage> debugPrefsProvider, Provider<PrefsStorage> meetingPrefsProvider) {
        this.userPrefsProvider = userPrefsProvider;
        this.debugPrefsProvider = debugPrefsProvider;
        this.meetingPrefsProvider = meetingPrefsProvider;
    }

    @Override
    public final Object get() {
        PrefsStorage userPrefs = userPrefsProvider.get();
        PrefsStorage debugPrefs = debugPrefsProvider.get();
        PrefsStorage meetingPrefs = meetingPrefsProvider.get();

        // A new store is built on every get call, and the storages are passed in user, debug,
        // meeting order to match the constructor's parameters.
        return new SessionPrefsStore(
                userPrefs,
                debugPrefs,
                meetingPrefs
        );
    }
}
