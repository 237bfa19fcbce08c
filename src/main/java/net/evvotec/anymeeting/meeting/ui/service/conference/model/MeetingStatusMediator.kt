/*
 * Combines conference state, mic mute and a may-unmute flag taken from the security settings into
 * one MeetingStatusData stream. Each source is passed through distinctUntilChanged2, so only
 * changed values reach the handlers. Each handler stores its value in a field and republishes the
 * whole status from all three fields. Nothing is published until a conference state has arrived,
 * because publishState skips while that field is null.
 */
package net.evvotec.anymeeting.meeting.ui.service.conference.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import meetingstatus.MeetingStatusData
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import app.meeting2.ConferenceState
import app.call.media.MeetingSecuritySettings

internal class MeetingStatusMediator(
    conferenceStateData: LiveData<ConferenceState>,
    micMuteData: LiveData<Boolean>,
    securitySettingsData: LiveData<MeetingSecuritySettings?>,
    private val hostMode: Boolean
) : MediatorLiveData<MeetingStatusData>() {
    private var conferenceState: ConferenceState? = null
    /**
     * Starts true, so a status published before the mute source emits shows the mic as muted.
     */
    private var micMuted = true
    /**
     * Whether the mic may be unmuted. Starts true, so a status published before the settings
     * source emits reports the mic as available.
     */
    private var e2eEnabled = true

    init {
        fun onConferenceStateChanged(conferenceState: ConferenceState?) {
            this.conferenceState = conferenceState
            publishState()
        }

        fun onMicMutedChanged(micMuted: Boolean) {
            this.micMuted = micMuted
            publishState()
        }

        fun onE2eEnabledChanged(enabled: Boolean?) {
            // A null value counts as not allowed, like a null settings object below.
            this.e2eEnabled = enabled ?: false
            publishState()
        }

        addSource(conferenceStateData.distinctUntilChanged2(), ::onConferenceStateChanged)
        addSource(micMuteData.distinctUntilChanged2()) { onMicMutedChanged(it) }

        // The host may always unmute; otherwise a null settings object counts as not allowed.
        val settingsData = securitySettingsData.map2 {
            hostMode || it?.canUnmuteAudio == true
        }.distinctUntilChanged2()
        addSource(settingsData, ::onE2eEnabledChanged)
    }

    private fun publishState() {
        // Mute or settings changes that arrive before the first conference state are kept and go
        // out with it.
        conferenceState?.let {
            value = MeetingStatusData(it, micMuted, e2eEnabled, hostMode)
        }
    }
}
