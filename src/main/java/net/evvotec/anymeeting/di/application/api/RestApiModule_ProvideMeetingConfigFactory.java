/*
 * Supplies the meeting Configuration by passing a PrefsStorage to RestApiModule. The PrefsStorage
 * is taken from debugPrefsProvider on each get call. The static provide method wraps the module
 * call with a non-null check that raises NullPointerException with the @Provides message.
 */
package net.evvotec.anymeeting.di.application.api;

import java.util.Objects;

import net.evvotec.anymeeting.common.data.cache.PrefsStorage;
import net.evvotec.anymeeting.common.data.model.Configuration;

import javax.inject.Provider;

public final class RestApiModule_ProvideMeetingConfigFactory implements Provider {
    private final RestApiModule module;
    /**
     * Resolved on every get, so that provider decides whether the same PrefsStorage is returned
     * each time.
     */
    private final Provider<PrefsStorage> debugPrefsProvider;

    public RestApiModule_ProvideMeetingConfigFactory(RestApiModule restApiModule, Provider<PrefsStorage> debugPrefsProvider) {
        this.module = restApiModule;
        this.debugPrefsProvider = debugPrefsProvider;
    }

    public static Configuration provideMeetingConfig(RestApiModule restApiModule, PrefsStorage prefsStorage) {
        Configuration configuration = restApiModule.provideMeetingConfig(prefsStorage);
        Objects.requireNonNull(configuration, "Cannot return null from a non-@Nullable @Provides method");
        return configuration;
    }

    @Override
    public Configuration get() {
        // Nothing is stored here, so repeated calls ask the module for a Configuration each time.
        return provideMeetingConfig(this.module, this.debugPrefsProvider.get());
    }

    public static RestApiModule_ProvideMeetingConfigFactory create(RestApiModule restApiModule, Provider<PrefsStorage> debugPrefsProvider) {
        return new RestApiModule_ProvideMeetingConfigFactory(restApiModule, debugPrefsProvider);
    }
}
