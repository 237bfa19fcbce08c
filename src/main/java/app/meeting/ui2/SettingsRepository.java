/*
 * Exposes busy, error and status values as observable LiveData, alongside direct state queries,
 * mute control and a reset.
 */
package app.meeting.ui2;

import androidx.lifecycle.LiveData;

public interface SettingsRepository {
    LiveData<Boolean> getBusyState();

    int getAttendeeCount();

    LiveData<String> getErrorMessage();

    LiveData<String> getStatusMessage();

    boolean isConnected();

    boolean isEnabled();

    boolean isSharingScreen();

    void reset();

    void setMuted(boolean muted);
}
