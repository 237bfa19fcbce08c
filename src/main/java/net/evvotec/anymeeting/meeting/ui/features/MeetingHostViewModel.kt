/*
 * Turns state from MeetingStateStore and speaker events from MeetingViewModel into LiveData shaped
 * for MeetingHostFragment. Each value is a mapping of a source stream, so it updates whenever its
 * source emits.
 */
package net.evvotec.anymeeting.meeting.ui.features

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import app.meeting2.ConferenceState
import app.livedata3.Event
import app.livedata3.mapTo
import app.livedata3.mapToEvent
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel

class MeetingHostViewModel(
    meetingViewModel: MeetingViewModel,
    private val meetingStateStore: MeetingStateStore,
) : ViewModel() {

    /**
     * True for IDLE or CLOSED, false for any other conference state; the fragment treats true as
     * the signal to leave the meeting.
     */
    val isIdleOrClosed: LiveData<Boolean> =
        meetingStateStore.conferenceState.mapTo {
            it in arrayOf(ConferenceState.IDLE, ConferenceState.CLOSED)
        }

    /**
     * Event-wrapped, so a value that has already been handled is not delivered again to the
     * observer.
     */
    val saltOnly: LiveData<Event<Boolean>> =
        meetingViewModel.speakerEvents.mapToEvent { it.hasSaltOnly() }

    /**
     * True only when the participants' audio device type is HANDSET.
     */
    val isHandsetMode: LiveData<Boolean> =
        meetingStateStore.participantsState.mapTo { it.type == AudioDeviceType.HANDSET }

    val connectionObserver = ConferenceServiceConnectionObserver()
}
