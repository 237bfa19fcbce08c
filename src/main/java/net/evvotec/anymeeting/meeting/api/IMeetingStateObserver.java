package net.evvotec.anymeeting.meeting.api;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.meeting2.ConferenceState;

import kotlinx.coroutines.flow.h_2;

/**
 * Exposes conference state either as a flow or through lifecycle-bound observers.
 */
public interface IMeetingStateObserver {
    h_2<ConferenceState> getConferenceState(Context context);

    /**
     * The overloads bind observation to a Fragment or to an activity lifecycle.
     */
    void observeState(Fragment fragment, Observer<ConferenceState> observer);

    void observeState(FragmentActivity fragmentActivity, Observer<ConferenceState> observer);
}
