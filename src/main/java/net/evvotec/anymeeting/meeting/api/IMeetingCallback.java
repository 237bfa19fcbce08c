/*
 * Lets a meeting fragment ask its host to close it, passing itself.
 */
package net.evvotec.anymeeting.meeting.api;

import androidx.fragment.app.Fragment;

public interface IMeetingCallback {
    void onCloseMeetingFragment(Fragment fragment);
}
