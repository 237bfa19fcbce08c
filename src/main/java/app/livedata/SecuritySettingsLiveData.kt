/*
 * Mediator for whether a non-host is restricted by meeting security settings; the host case is
 * fixed at construction, otherwise three sources each trigger refresh, which reads all four inputs
 * again.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.call.media.MeetingSecuritySettings
import app.livedata3.isTrue
import livedata.TaggedObserver
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.DelegatingObserver

class SecuritySettingsLiveData : MediatorLiveData<Boolean?> {
    private val isHost: LiveData<Boolean?>
    private val meetingSecuritySettings: LiveData<MeetingSecuritySettings?>
    private val isConnecting: LiveData<Boolean?>
    private val isTablet: LiveData<Boolean?>

    constructor(
        isHost: LiveData<Boolean?>,
        meetingSecuritySettings: LiveData<MeetingSecuritySettings?>,
        isConnecting: LiveData<Boolean?>,
        isTablet: LiveData<Boolean?>
    ) : super() {
        this.isHost = isHost
        this.meetingSecuritySettings = meetingSecuritySettings
        this.isConnecting = isConnecting
        this.isTablet = isTablet
        // isHost is read only here and in refresh and is not added as a source, so a host at
        // construction stays false with no sources attached.
        if (isHost.value == true) {
            value = false
        } else {
            addSource(meetingSecuritySettings, TaggedObserver(this, 23))
            addSource(isConnecting, DelegatingObserver(this, 29))
            addSource(isTablet, ObserverRouter(this, 0))
        }
    }

    private fun refresh() {
        val securitySettings = meetingSecuritySettings.value
        // Checks run in order: host, missing settings, then connecting not true (false or null)
        // gives true; only while connecting do permissions decide, e.g. webcam and audio allowed,
        // sharing not allowed and tablet true give true.
        value = when {
            isHost.value == true -> false
            securitySettings == null -> false
            isConnecting.value != true -> true
            else -> !(securitySettings.canUnmuteWebcam &&
                    securitySettings.canUnmuteAudio &&
                    (securitySettings.canShareScreenOrVideo || isTablet.value != true))
        }
    }

    companion object {
        fun onHostChanged(own: SecuritySettingsLiveData) {
            own.refresh()
        }

        fun onSecuritySettingsChanged(own: SecuritySettingsLiveData) {
            own.refresh()
        }

        fun onConnectingChanged(own: SecuritySettingsLiveData) {
            own.refresh()
        }
    }
}
