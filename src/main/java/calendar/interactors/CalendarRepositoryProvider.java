/*
 * Builds a ProfileInteractor from an AuthRepository, a CalendarApiRepository and a PrefsStorage,
 * each taken from its own injected Provider, and serves it through a raw javax.inject Provider
 * whose get() returns Object.
 */
package calendar.interactors;

import app.calendar2.AuthRepository;
import app.calendar2.CalendarApiRepository;
import net.evvotec.anymeeting.common.data.cache.PrefsStorage;
import javax.inject.Provider;

public final class CalendarRepositoryProvider implements Provider {

    private final Provider<AuthRepository> calendarSettingsProvider;
    private final Provider<CalendarApiRepository> calendarApiProvider;
    private final Provider<PrefsStorage> prefsStorageProvider;


    public CalendarRepositoryProvider(final Provider<AuthRepository> settingsProvider, final Provider<CalendarApiRepository> apiProvider, final Provider<PrefsStorage> prefsProvider) {
        calendarSettingsProvider = settingsProvider;
        calendarApiProvider = apiProvider;
        prefsStorageProvider = prefsProvider;
    }

    @Override
    public final Object get() {
        // Every call asks all three providers again and builds a new ProfileInteractor; nothing is
        // kept between calls.
        return new ProfileInteractor(
                calendarSettingsProvider.get(),
                calendarApiProvider.get(),
                prefsStorageProvider.get()
        );
    }
}
