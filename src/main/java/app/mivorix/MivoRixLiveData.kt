/*
 * Publishes the meeting's control options as a list taken from an OptionProvider, and keeps that
 * provider updated from meeting state. Every repository LiveData is registered through observe:
 * its callback stores the new value in a field and calls an update method that hands the relevant
 * fields to one OptionProvider setter, after which source.options is published again. Several
 * update methods read more than one field, so a field keeps its default until its own source
 * emits. getOptions gives callers a filtered, ordered view of the published list.
 */
package app.mivorix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import app.call.media.MeetingSecuritySettings
import app.meeting2.RecordingState
import meeting.config.MeetingViewModel
import option.MediaOption
import option.OptionProvider

/**
 * The Live Data with the controls that needs to be shown in the meeting
 */
class MivoRixLiveData(
    private val source: OptionProvider,
    private val meetingRepository: MeetingViewModel) : MediatorLiveData<List<MediaOption>>() {

    /**
     * Defaults are used until the matching source emits; for example, a chatMessages update that
     * arrives before screenShareState has emitted passes true here to setMicrophoneState.
     */
    private var audioEnabled: Boolean = true

    private var videoEnabled: Boolean = true

    private var chatEnabled: Boolean = false

    private var handRaised: Boolean = true

    private var recordingEnabled: Boolean = true

    private var focusedParticipant: RecordingState? = null

    private var coHostEnabled: Boolean = true

    private var breakoutEnabled: Boolean = true

    private var lockEnabled: Boolean = false

    private var e2eEnabled: Boolean = true

    /**
     * Latest chatMessages value, read by the host, participant and chat update methods.
     */
    var meetingInfo: MeetingSecuritySettings? = null

    var isStreamingActive: Boolean = false

    /**
     * updateProblemOption runs before the first setValue, so the initial list already reflects it.
     */
    init {
        source.updateProblemOption()
        super.setValue(source.options)
        observe(meetingRepository.chatMessages) {
            meetingInfo = it
            updateHostControls()
            updateParticipantControls()
            updateChatControls()
        }
        observe(meetingRepository.screenShareState) {
            setAudioEnabled(it)
            updateHostControls()
        }
        // A null meetingInfo maps to false.
        observe(meetingRepository.meetingInfo.map { it?.isTalking ?: false }) {
            setVideoEnabled(it)
            updateHostControls()
        }
        observe(meetingRepository.shareState) {
            isStreamingActive = it
            updateParticipantControls() }
        observe(meetingRepository.surveyState) {
            setHandRaised(it)
            updateParticipantControls()
        }
        observe(meetingRepository.waitingRoomState) {
            setChatEnabled(it)
            updateChatControls()
        }
        // The reactions option follows the meeting's reactions-on flag (audioRouteState); muteState is the own raised hand.
        observe(meetingRepository.audioRouteState) {
            setRecordingEnabled(it)
            updateHandRaise()
        }
        observe(meetingRepository.callStatus) {
            setFocusedParticipant(it)
            updateCoHostControls()
        }
        observe(meetingRepository.handRaisedState) {
            setCoHostEnabled(it)
            updateCoHostControls()
        }
        observe(meetingRepository.isEndToEndEncryptionEnabled()) {
            setBreakoutEnabled(it)
            updateCoHostControls()
        }
        // A null value counts as false.
        observe(meetingRepository.backgroundState) {
            setE2eEnabled(it ?: false)
            updateE2e()
        }
        observe(meetingRepository.participantsEvent) {
            // True when either phone number is present; a null event gives false.
            setLockEnabled(it?.phoneNumberFree != null || it?.phoneNumberToll != null)
            updateLock()
        }
    }

    /**
     * The visible options with the given ids, in the order of the ids (as MediaByIdMapper picks
     * them); ids without a visible option are left out.
     */
    fun getOptions(ids: List<Int>): LiveData<List<MediaOption>> =
        map { options -> ids.mapNotNull { id -> options.find { it.id == id && it.isVisible } } }

    /**
     * Wraps each addSource callback so the list is set again after every emission; setValue
     * notifies active observers even when source.options returns the same list object. Sources are
     * only observed while this LiveData has active observers.
     */
    private fun <T> observe(data: LiveData<T>, l: (T) -> Unit) {
        this.addSource(data) {
            l(it)
            value = source.options
        }
    }

    private fun setAudioEnabled(audioEnabled: Boolean) {
        this.audioEnabled = audioEnabled
    }

    private fun setVideoEnabled(videoEnabled: Boolean) {
        this.videoEnabled = videoEnabled
    }

    private fun setChatEnabled(chatEnabled: Boolean) {
        this.chatEnabled = chatEnabled
    }

    private fun setRecordingEnabled(recordingEnabled: Boolean) {
        this.recordingEnabled = recordingEnabled
    }

    private fun setHandRaised(handRaised: Boolean) {
        this.handRaised = handRaised
    }

    private fun setFocusedParticipant(status: RecordingState?) {
        focusedParticipant = status
    }

    private fun setBreakoutEnabled(breakoutEnabled: Boolean) {
        this.breakoutEnabled = breakoutEnabled
    }

    private fun setCoHostEnabled(coHostEnabled: Boolean) {
        this.coHostEnabled = coHostEnabled
    }

    private fun setLockEnabled(lockEnabled: Boolean) {
        this.lockEnabled = lockEnabled
    }

    private fun setE2eEnabled(e2eEnabled: Boolean) {
        this.e2eEnabled = e2eEnabled
    }

    /**
     * Passes the audioRouteState value stored in recordingEnabled.
     */
    private fun updateHandRaise() {
        source.setEmojiEnabled(recordingEnabled)
    }

    /**
     * isHost() is read at call time rather than observed, so a host change alone does not rerun
     * this.
     */
    private fun updateHostControls() {
        source.setMicrophoneState(meetingRepository.isHost(), meetingInfo, audioEnabled, videoEnabled)
    }

    private fun updateParticipantControls() {
        source.setCameraState(meetingRepository.isHost(), meetingInfo, isStreamingActive, handRaised)
    }

    private fun updateChatControls() {
        source.setScreenShareState(meetingRepository.isHost(), meetingInfo, chatEnabled)
    }

    private fun updateLock() {
        source.setInviteEnabled(lockEnabled)
    }

    /**
     * Fed by callStatus, handRaisedState and the end-to-end encryption flag; each of the three
     * reruns it with all four values.
     */
    private fun updateCoHostControls() {
        source.setRecordingState(meetingRepository.isHost(), focusedParticipant, breakoutEnabled, coHostEnabled)
    }

    private fun updateE2e() {
        source.setLockState(meetingRepository.isHost(), e2eEnabled)
    }

}
