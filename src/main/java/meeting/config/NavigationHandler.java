/*
 * Declares navigation: reading and setting a NavigationTarget, and exposing the code of the
 * meeting being loaded as LiveData with a matching setter.
 */
package meeting.config;

import androidx.lifecycle.LiveData;

import net.evvotec.anymeeting.common.ui.NavigationTarget;

public interface NavigationHandler {
    NavigationTarget getNavigationTarget();

    LiveData<String> getLoadingMeetingCode();

    void navigate(NavigationTarget navigationTarget);

    void setLoadingCode(String code);
}
