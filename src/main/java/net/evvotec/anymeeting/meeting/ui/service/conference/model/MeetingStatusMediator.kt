package net.evvotec.anymeeting.meeting.ui.service.conference.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import id.MeetingStatus2
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.meeting.domain.model.conference.ConferenceState
import v9.ConferenceState2

internal class MeetingStatusMediator(
    conferenceStateData: LiveData<ConferenceState>,
    micMuteData: LiveData<Boolean>,
    securitySettingsData: LiveData<ConferenceState2?>,
    private val hostMode: Boolean
) : MediatorLiveData<MeetingStatus2>() {
    private var conferenceState: ConferenceState? = null
    private var micMuted = true
    /**
     * Starts true, so a status published before the settings source emits reports E2E as enabled.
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
            this.e2eEnabled = enabled ?: false
            publishState()
        }

        // Nothing is published until a conference state has arrived; mic and E2E updates before
        // that only update the cached fields.
        addSource(conferenceStateData.distinctUntilChanged2(), ::onConferenceStateChanged)
        addSource(micMuteData.distinctUntilChanged2()) { onMicMutedChanged(it) }

        // Host mode always counts as E2E enabled; otherwise a null settings object counts as
        // disabled.
        val settingsData = securitySettingsData.map2 {
            hostMode || it?.isE2eEnabled == true
        }.distinctUntilChanged2()
        addSource(settingsData, ::onE2eEnabledChanged)
    }

    /**
     * Each change rebuilds the whole status from the cached fields, so the three sources may emit
     * in any order.
     */
    private fun publishState() {
        conferenceState?.let {
            value = MeetingStatus2(it, micMuted, e2eEnabled, hostMode)
        }
    }
}
