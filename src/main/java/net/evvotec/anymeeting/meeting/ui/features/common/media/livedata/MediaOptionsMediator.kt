/*
 * Combines many meeting-state LiveData streams into one list of media option items for the
 * toolbar. Each stream's observer stores its latest value in a field and calls the refresh methods
 * that push the stored fields into MediaOptionsMapper. It then republishes the mapper's options
 * list. The mapper mutates its items in place, so every emission carries the same list instance
 * with updated item state. Fields keep their defaults until their stream first emits, and host
 * status is read on each refresh rather than observed.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media.livedata

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import conference.ConferenceState2
import info.ConferenceInfo
import media.MediaOptionItem
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.ui.features.common.media.model.MediaOptionsMapper
import usecase.DisableE2eeUseCase

class MediaOptionsMediator(
    private val optionsMapper: MediaOptionsMapper,
    private val meetingState: DisableE2eeUseCase
) : MediatorLiveData<List<MediaOptionItem>>() {

    /**
     * Latest values from the streams; a refresh method reads several of them, so a change in one
     * stream recomputes an option using the last known values of the others.
     */
    private var attendeeOnline = true
    private var audioEnabled = true
    private var cameraAllowed = true
    private var emojiEnabled = true
    private var endToEndEncrypted = true
    private var inviteAllowed = false
    private var lockEnabled = true
    private var recordingInfo: ConferenceInfo? = null
    private var recordingVisible = true
    private var screenShareEnabled = false
    /**
     * Stays null until the first conference-state emission, and the mapper then treats each
     * permission check as allowed.
     */
    var mediaState: ConferenceState2? = null
    var videoEnabled = false

    init {
        // Report-problem visibility is set once here, before the first value is published, and no
        // stream updates it.
        optionsMapper.updateReportState()
        value = optionsMapper.options
        // A conference-state change refreshes mic, camera and screen share, because all three take
        // their enabled flag from it.
        observe(meetingState.getConferenceState()) { event ->
            mediaState = event
            refreshMicState()
            refreshVideoState()
            refreshScreenShareState()
        }
        observe(meetingState.isAudioMuted()) { isMuted ->
            audioEnabled = isMuted
            refreshMicState()
        }
        // Reduces the current attendee to its isTalking flag, and a null attendee maps to false.
        val mapper = Transformations.map(meetingState.getCurrentAttendee(), AttendeeStateMapper())
        observe(mapper) { isAudioAllowed ->
            attendeeOnline = isAudioAllowed
            refreshMicState()
        }
        observe(meetingState.isVideoMuted()) { isMuted ->
            videoEnabled = isMuted
            refreshVideoState()
        }
        observe(meetingState.isCameraAllowed()) { isMuted ->
            cameraAllowed = isMuted
            refreshVideoState()
        }
        observe(meetingState.isScreenSharing()) { isMuted ->
            screenShareEnabled = isMuted
            refreshScreenShareState()
        }
        observe(meetingState.isEmojiEnabled()) { event ->
            emojiEnabled = event
            refreshEmojiState()
        }
        observe(meetingState.getRecordingInfo()) { conferenceInfo ->
            recordingInfo = conferenceInfo
            refreshRecordingState()
        }
        observe(meetingState.isRecordingActive()) { recordingWidgetEvent ->
            recordingVisible = recordingWidgetEvent
            refreshRecordingState()
        }
        observe(meetingState.isEndToEndEncryptionEnabled()) { isAllowed ->
            endToEndEncrypted = isAllowed
            refreshRecordingState()
        }
        observe(meetingState.isMeetingLocked()) { lockWidgetEvent ->
            lockEnabled = lockWidgetEvent == true
            refreshLockState()
        }
        // Invite is allowed if an invite link or dial-in info exists, and a null invite state
        // gives false.
        observe(meetingState.getInviteInfo()) { inviteState ->
            inviteAllowed =
                (inviteState?.getInviteLink() != null || inviteState?.getDialInInfo() != null)
            refreshInviteState()
        }
    }

    // Applies the change and then republishes the (mutated) option list.
    private fun <T> dispatchChange(onChanged: (T) -> Unit, data: T) {
        onChanged.invoke(data)
        // The list reference never changes, but assigning it still notifies observers, because
        // LiveData dispatches on every setValue.
        value = optionsMapper.options
    }

    private fun refreshMicState() {
        // isHost() is queried at refresh time, so a host change shows only when a source feeding
        // this option next emits.
        optionsMapper.updateMicState(
            meetingState.isHost(),
            mediaState,
            audioEnabled,
            attendeeOnline
        )
    }

    private fun refreshRecordingState() {
        optionsMapper.updateRecordingState(
            meetingState.isHost(),
            recordingInfo,
            endToEndEncrypted,
            recordingVisible
        )
    }

    private fun refreshScreenShareState() {
        optionsMapper.updateScreenShareState(
            meetingState.isHost(),
            mediaState,
            screenShareEnabled
        )
    }

    private fun refreshVideoState() {
        optionsMapper.updateVideoState(
            meetingState.isHost(),
            mediaState,
            videoEnabled,
            cameraAllowed
        )
    }

    private fun refreshEmojiState() {
        optionsMapper.updateEmojiState(emojiEnabled)
    }

    private fun refreshInviteState() {
        optionsMapper.updateInviteState(inviteAllowed)
    }

    private fun refreshLockState() {
        optionsMapper.updateLockState(meetingState.isHost(), lockEnabled)
    }

    /**
     * Each source update runs through dispatchChange, which republishes after the handler.
     * MediatorLiveData receives source updates only while it has active observers.
     */
    private fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        addSource(liveData) { data ->
            dispatchChange(onChanged, data)
        }
    }

    class AttendeeStateMapper : Function<Attendee?, Boolean> {
        override fun apply(input: Attendee?): Boolean {
            // Maps an attendee to its isTalking flag, and a null attendee gives false.
            return input?.isTalking ?: false
        }
    }

}
