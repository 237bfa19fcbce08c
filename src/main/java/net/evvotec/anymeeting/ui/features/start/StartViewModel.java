/*
 * Answers whether the start flow may proceed by checking the account state held behind
 * MeetingSettings.
 */
package net.evvotec.anymeeting.ui.features.start;

import androidx.lifecycle.ViewModel;

import domain.interactors.AuthInteractor;
import domain.interactors.MeetingSettings;

public final class StartViewModel extends ViewModel {
    private final MeetingSettings meetingSettings;

    public StartViewModel(MeetingSettings meetingSettings) {
        this.meetingSettings = meetingSettings;
    }

    public final boolean isStartAllowed() {
        // The injected MeetingSettings must also implement AuthInteractor, or this cast throws
        // ClassCastException.
        return ((AuthInteractor) this.meetingSettings).hasActiveAccount();
    }
}
