/*
 * Routes meeting requests to three repositories and combines them where one action touches more
 * than one. The call connection repository handles audio devices and releasing video. The meeting
 * repository holds most live meeting state and actions. The storage repository keeps persisted
 * settings, stored keys and uploads. Most methods forward one call, but bandwidth and noise
 * cancellation are written to storage and then applied to the meeting, and participant selection
 * reads the participant list and picks by host flag. The interactor keeps no state of its own
 * beyond the three repositories.
 */
package net.evvotec.anymeeting.meeting.domain.interactors.meeting

import android.content.Intent
import android.net.Uri
import android.util.Size
import java.security.SecureRandom
import mb.Participant
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.data.model.settings.DenoiseLevel
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.domain.model.video.VideoMode
import qb.DisableE2eeUseCase
import sb.MediaSettings
import v9.AudioRoute
import v9.ConferenceState
import zb.CallConnectionRepository
import zb.MeetingRepository
import zb.StorageRepository

/**
 * Coordinates multiple repositories to provide a unified interface for managing audio, video,
 * participant settings, and conference configuration.
 */
internal class MeetingConfigInteractor(
    private val callConnectionRepository: CallConnectionRepository,
    private val meetingRepository: MeetingRepository,
    private val storageRepository: StorageRepository
) : DisableE2eeUseCase {

    /**
     * Keeps the selected device only if some available device has the same type. Matching is by
     * type alone, so another device of that type also counts. If the selection is null or its type
     * is no longer listed, a handset device with null remaining fields is returned.
     */
    override fun getSelectedAudioDevice(): AudioDevice {
        val selected = callConnectionRepository.getSelectedAudioDevice()
        // Check if selected device is still in the list of available devices
        val isAvailable = callConnectionRepository.getAudioDevices().any { it.type == selected?.type }
        return if (isAvailable && selected != null) selected else AudioDevice(AudioDeviceType.HANDSET, null, null)
    }

    override suspend fun applyVideoSize(size: Size?) = meetingRepository.applyVideoSize(size)

    /**
     * Moves the current participant id to the first participant whose host flag differs from the
     * current one. For example, if the current participant is a host and the list is [host A,
     * guest B, guest C], B becomes current. Nothing changes if there is no current id, the id is
     * not in the list, or nobody has the opposite role.
     */
    override suspend fun selectPairedParticipant() {
        val currentId = meetingRepository.getCurrentParticipantId() ?: return
        val allParticipants = getParticipants()
        val currentParticipant = allParticipants.find { it.id == currentId } ?: return

        val currentIsHost = currentParticipant.isHost

        allParticipants
            .firstOrNull { it.isHost != currentIsHost }
            ?.id
            ?.let { meetingRepository.setCurrentParticipantId(it) }
    }

    /**
     * Video is released from the call connection before the meeting repository is told, and only
     * when disabling. Enabling does not acquire anything from the call connection.
     */
    override fun updateVideoEnabled(enabled: Boolean) {
        if (!enabled) {
            callConnectionRepository.releaseVideo()
        }
        meetingRepository.updateVideoEnabled(enabled)
    }

    /**
     * True only when the list holds at least one host and at least one non-host, so an empty or
     * single-role list gives false.
     */
    override fun hasMixedParticipantStates() =
        getParticipants().let { isHostStates ->
            isHostStates.any { it.isHost } && isHostStates.any { !it.isHost }
        }

    override suspend fun setBroadcasting(isEnabled: Boolean) = meetingRepository.setBroadcasting(isEnabled)
    override suspend fun reconnect() = meetingRepository.reconnect()

    /**
     * With a flag, picks the first participant whose host flag matches; a miss passes null and
     * clears the selection. With no flag, compareTo(false) scores hosts 1 and others 0.
     * maxByOrNull keeps the first top score, so the first host wins, or the first participant if
     * there is no host. An empty list clears the selection.
     */
    override suspend fun selectParticipant(shouldSelectHost: Boolean?) {
        val participants = getParticipants()
        val selected = if (shouldSelectHost != null) {
            participants.find { it.isHost == shouldSelectHost }
        } else {
            participants.maxByOrNull { it.isHost.compareTo(false) }
        }
        setSelectedParticipantId(selected?.id)
    }

    /**
     * Same role swap as selectPairedParticipant, but it starts from the active participant id and
     * writes the selected participant id rather than the current one. It returns unchanged when
     * the active id is missing, not found, or has no opposite-role participant.
     */
    override suspend fun toggleCamera() {
        val currentId = meetingRepository.getActiveParticipantId() ?: return
        val allParticipants = getParticipants()
        val currentParticipant = allParticipants.find { it.id == currentId } ?: return
        val currentIsHost = currentParticipant.isHost

        allParticipants
            .find { it.isHost != currentIsHost }
            ?.id
            ?.let { setSelectedParticipantId(it) }
    }

    override suspend fun setAudioEnabled(enabled: Boolean) = meetingRepository.setAudioEnabled(enabled)
    override suspend fun finishMeeting() = meetingRepository.finishMeeting()
    override suspend fun setConferenceState(state: ConferenceState?) = meetingRepository.setConferenceState(state)

    /**
     * The requested codec is forwarded only while storage is enabled. Otherwise the meeting
     * repository always receives null, whatever codec was passed.
     */
    override fun setVideoCodec(codec: VideoCodecType?) {
        if (storageRepository.isStorageEnabled()) {
            meetingRepository.setVideoCodec(codec)
        } else {
            meetingRepository.setVideoCodec(null)
        }
    }

    /**
     * Stored first, then applied to the live meeting, so the persisted value and the active value
     * match. setNoiseCancellation follows the same order.
     */
    override fun setBandwidth(bandwidth: Int) {
        storageRepository.setBandwidth(bandwidth)
        meetingRepository.setBandwidth(bandwidth)
    }

    override suspend fun updateDisplayName(displayName: String?) = meetingRepository.updateDisplayName(displayName)
    override suspend fun stopRecording() = meetingRepository.stopRecording()
    override suspend fun setPassword(password: String?) = meetingRepository.setPassword(password)
    override suspend fun setVideoMode(mode: VideoMode?) = meetingRepository.setVideoMode(mode)

    override fun setNoiseCancellation(enabled: Boolean) {
        storageRepository.setNoiseCancellation(enabled)
        meetingRepository.setNoiseCancellation(enabled)
    }

    /**
     * A fresh secret is drawn on every call, independent of the password, and both are handed to
     * the meeting repository together.
     */
    override suspend fun setEncryptionKey(password: String?) {
        // 16 random 16-bit signed values, comma-separated
        val random = SecureRandom()
        val secret = (1..16)
            .map { random.nextInt(65536) - 32768 }
            .joinToString(",")
        meetingRepository.setEncryptionKey(password, secret)
    }

    override suspend fun setNotesRecipient(notesRecipient: NotesRecipient?) =
        meetingRepository.setNotesRecipient(notesRecipient)

    /**
     * Enabling points the selected participant at the current participant; disabling clears the
     * selection. The enabled flag does not affect the audio route step.
     */
    override fun toggleSpeaker(enabled: Boolean) {
        if (enabled) {
            meetingRepository.setSelectedParticipantId(meetingRepository.getCurrentParticipantId())
        } else {
            meetingRepository.setSelectedParticipantId(null)
        }
        // The route comes from the meeting repository, not from storage. When it is null, nothing
        // is saved or applied.
        meetingRepository.getAudioRoute()?.let {
            storageRepository.saveAudioRoute(it)
            meetingRepository.applyAudioRoute(it)
        }
    }

    override fun setParticipantLimit(limit: Int) = meetingRepository.setParticipantLimit(limit)

    override fun isAudioMuted() = meetingRepository.isAudioMuted()
    override fun getDenoiseLevel() = meetingRepository.getDenoiseLevel()
    override suspend fun stopPreview() = meetingRepository.stopPreview()
    override fun isCameraPreviewing() = meetingRepository.isCameraPreviewing()
    override fun setMirrorEnabled(enabled: Boolean) = meetingRepository.setMirrorEnabled(enabled)
    override fun getParticipantCount() = meetingRepository.getParticipantCount()
    override fun hasPendingRequest() = meetingRepository.hasPendingRequest()
    override suspend fun handleIntent(intent: Intent?, isFromLockScreen: Boolean) =
        meetingRepository.handleIntent(intent, isFromLockScreen)

    override fun setDenoiseLevel(level: DenoiseLevel?) = meetingRepository.setDenoiseLevel(level)
    override fun getConferenceSettings() = meetingRepository.getConferenceSettings()
    override fun getNetworkState() = meetingRepository.getNetworkState()
    /**
     * Also the write path for selectParticipant and toggleCamera.
     */
    override fun setSelectedParticipantId(participantId: String?) = meetingRepository.setSelectedParticipantId(participantId)
    override fun reset() = meetingRepository.reset()
    override fun setPreviewEnabled(isEnabled: Boolean) = meetingRepository.setPreviewEnabled(isEnabled)
    override suspend fun getSettings() = meetingRepository.getSettings()
    override fun getParticipantLimit() = meetingRepository.getParticipantLimit()
    override fun hasStoredEncryptionKey() = storageRepository.hasStoredEncryptionKey()
    override fun getVideoQuality() = meetingRepository.getVideoQuality()
    override fun isHandRaised() = meetingRepository.isHandRaised()
    override fun getBandwidthMode() = meetingRepository.getBandwidthMode()
    override fun setMediaSettings(mediaSettings: MediaSettings?) = meetingRepository.setMediaSettings(mediaSettings)
    override fun getVideoMode() = meetingRepository.getVideoMode()
    override fun isScreenShareActive() = meetingRepository.isScreenShareActive()
    /**
     * Writes only to the meeting repository. getAudioRoute reads storage, which toggleSpeaker
     * updates.
     */
    override fun setAudioRoute(audioRoute: AudioRoute?) = meetingRepository.setAudioRoute(audioRoute)
    override fun getActiveParticipantId() = meetingRepository.getActiveParticipantId()
    override fun getNotesRecipient() = meetingRepository.getNotesRecipient()
    override fun getAudioDevices() = callConnectionRepository.getAudioDevices()
    /**
     * Transforms the attendee list through map2 into the first attendee whose isCurrentUser is
     * true, or null when no attendee has it.
     */
    override fun getCurrentUser() =
        meetingRepository.getMeetingAttendees().map2 { attendees -> attendees.firstOrNull(Attendee::isCurrentUser) }
    /**
     * Returns the stored route, which toggleSpeaker saves. It does not read the meeting
     * repository's live route.
     */
    override fun getAudioRoute() = storageRepository.getAudioRoute()
    override fun getStoredValue() = storageRepository.getStoredValue()
    override fun setPaused(isPaused: Boolean, reason: PauseReason?) = meetingRepository.setPaused(isPaused, reason)
    override fun isCallActive() = meetingRepository.isCallActive()
    override fun getAttendees() = meetingRepository.getAttendees()
    override fun isConnecting() = meetingRepository.isConnecting()
    override fun getConferenceState() = meetingRepository.getConferenceState()
    override fun isLocked() = meetingRepository.isLocked()
    /**
     * The same storage flag that decides whether setVideoCodec forwards a codec or null.
     */
    override fun isStorageEnabled() = storageRepository.isStorageEnabled()
    override fun setVideoSize(size: Size) = meetingRepository.setVideoSize(size)
    /**
     * getSelectedAudioDevice later checks this selection against the available device list.
     */
    override fun selectAudioDevice(device: AudioDevice) = callConnectionRepository.selectAudioDevice(device)
    /**
     * Not part of the implemented interface. The selection methods call it each time, so they
     * always work on a freshly fetched list.
     */
    fun getParticipants(): List<Participant> = meetingRepository.getParticipants()
    override fun isSpeaking() = meetingRepository.isSpeaking()
    override fun release() = meetingRepository.release()
    override fun getVideoCodec() = meetingRepository.getVideoCodec()
    override fun isVideoEnabled() = meetingRepository.isVideoEnabled()
    override fun isRecordingEnabled() = storageRepository.isRecordingEnabled()
    override fun isScreenSharing() = meetingRepository.isScreenSharing()
    override fun getEndingReason() = meetingRepository.getEndingReason()
    override fun getBandwidthLimitMode() = meetingRepository.getBandwidthLimitMode()
    override fun getCallRatingData() = meetingRepository.getCallRatingData()
    override fun setCallStartTime(startTime: Long) = meetingRepository.setCallStartTime(startTime)
    override fun getMeetingId() = meetingRepository.getMeetingId()
    override fun hasValidEndToEndEncryptionKey() = meetingRepository.hasValidEndToEndEncryptionKey()
    override fun getConferenceInfo() = meetingRepository.getConferenceInfo()
    override fun setVideoQuality(videoQuality: VideoQuality) = meetingRepository.setVideoQuality(videoQuality)
    override fun isEndToEndEncryptionEnabled() = meetingRepository.isEndToEndEncryptionEnabled()
    override fun isHost() = meetingRepository.isHost()
    override fun isReconnecting() = meetingRepository.isConnecting()
    override fun getAnnotationState() = meetingRepository.getAnnotationState()
    override fun isScreenShareAvailable() = meetingRepository.isScreenShareAvailable()
    override fun setAudioMuted(isMuted: Boolean) = meetingRepository.setAudioMuted(isMuted)
    override fun isCameraOn() = meetingRepository.isCameraOn()
    override fun isFrontCamera() = meetingRepository.isFrontCamera()
    override fun getConferenceStatus() = meetingRepository.getConferenceStatus()
    override fun setCameraPreview(isPreviewing: Boolean) = meetingRepository.setCameraPreview(isPreviewing)
    override fun isVideoStreaming() = meetingRepository.isVideoStreaming()
    override fun resetStorage() = storageRepository.resetStorage()
    override suspend fun uploadFile(uri: Uri?) = storageRepository.uploadFile(uri)
    override fun setVolume(volume: Int) = meetingRepository.setVolume(volume)
    override fun getResolutionEvent() = meetingRepository.getResolutionEvent()
    override fun getMediaSettings() = meetingRepository.getMediaSettings()
    override fun isVideoMirrored() = meetingRepository.isVideoMirrored()
    override fun isSpeakerOn() = meetingRepository.isSpeakerOn()
    override fun getConferenceDetails() = meetingRepository.getConferenceDetails()
    override fun setScreenSharing(enabled: Boolean) = meetingRepository.setScreenSharing(enabled)
    override fun getCurrentAudioDevice() = callConnectionRepository.getCurrentAudioDevice()
    /**
     * Read from storage, while setEncryptionKey passes its new key to the meeting repository.
     */
    override suspend fun getEncryptionKey() = storageRepository.getEncryptionKey()
    override fun isVideoStarted() = meetingRepository.isVideoStarted()
    override fun setMaxBitrate(maxBitrate: Int) = meetingRepository.setMaxBitrate(maxBitrate)
    override fun setAudioPaused(isPaused: Boolean, reason: PauseReason?) = meetingRepository.setAudioPaused(isPaused, reason)
    /**
     * True whenever the meeting repository's video preview value is non-null, and false while it
     * is null.
     */
    override fun getVideoPreviewEnabled() = meetingRepository.getVideoPreview().map2 { it != null }
    override fun isScreenShareEnabled() = meetingRepository.isScreenShareEnabled()
}
