package net.evvotec.anymeeting.ui.features.settings.features.debugsettings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import domain.interactors.MeetingSettings;
import domain.interactors.UpdateInteractor;

import config.server.ServerConfig;
import kotlin.Unit;
import net.evvotec.anymeeting.common.data.model.Configuration;

/**
 * Holds debug info taken from the update interactor, plus a UI state that the screen itself sets.
 */
public final class DebugSettingsViewModel extends ViewModel {
    private final LiveData<String> debugInfo;
    private final MeetingSettings repository;
    private final MutableLiveData<Unit> uiState = new MutableLiveData<>();

    public DebugSettingsViewModel(UpdateInteractor updateInteractor, MeetingSettings meetingSettings) {
        this.repository = meetingSettings;
        // The LiveData is fetched once at construction and shared for the life of the view model.
        this.debugInfo = updateInteractor.observeLatestVersion();
    }

    // Static access to the settings repository of a given view model.
    public static final MeetingSettings getRepository(DebugSettingsViewModel viewModel) {
        return viewModel.repository;
    }

    /**
     * The environment is read once at start-up, so choosing another one posts the restart state;
     * the current one posts nothing.
     */
    public final void onEnvConfigChanged() {
        String environment = this.debugInfo.getValue();
        if (environment != null && Configuration.fromString(environment) != ServerConfig.getEnvironment()) {
            this.uiState.setValue(Unit.INSTANCE);
        }
    }

    public final LiveData<String> getDebugInfo() {
        return this.debugInfo;
    }

    /**
     * Mutable on purpose, so callers post state directly.
     */
    public final MutableLiveData<Unit> getUiState() {
        return this.uiState;
    }
}
