/*
 * Exposes conference state in two ways: as a Flow obtained from a Context, or pushed to an
 * Observer registered against a Fragment or an activity.
 */
package net.evvotec.anymeeting.meeting.api;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.meeting2.ConferenceState;

import kotlinx.coroutines.flow.Flow;

public interface IMeetingStateObserver {
    Flow<ConferenceState> getConferenceState(Context context);

    void observeState(Fragment fragment, Observer<ConferenceState> observer);

    void observeState(FragmentActivity fragmentActivity, Observer<ConferenceState> observer);
}
