package app.meeting.alerts

import androidx.lifecycle.MediatorLiveData
import app.audio.AudioSettingsFormatter
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.setEvent as emitEvent
import meeting.errors.MeetingErrorWithDetails
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.join.ui.lobby.LobbyMultiObserver
import androidx.lifecycle.LiveData

/**
 * Merges the echo-mute stream and request errors into one stream of one-shot alert events.
 */
class AlertMessageLiveData(
    dataMapper: AudioSettingsFormatter,
    mutedWithEchoEvent: LiveData<Event<Boolean>>,
    requestErrorEvents: LiveData<Event<MeetingErrorWithDetails>>
) : MediatorLiveData<Event<AlertMessage>>() {
    init {
        // The two sources use different router classes, with kind 1 and 0 respectively; the kinds
        // select the branch, so swapping them breaks the casts.
        addSource(mutedWithEchoEvent, LobbyMultiObserver(this, dataMapper, 1))
        addSource(requestErrorEvents, ObserverRouter(this, dataMapper, 0))
    }

    companion object {
        fun dispatchAlert(owner: AlertMessageLiveData, dataMapper: AudioSettingsFormatter, event: Event<Boolean>) {
            // Only an event with content posts the alert; its Boolean value itself is not checked,
            // so false also shows it.
            if (event.peekContent() == null) return
            owner.emitEvent(
                AlertMessage(
                    null,
                    null,
                    R.string.dialog_muted_with_echo_text,
                    R.string.dialog_muted_with_echo_title,
                    null,
                    R.string.ok
                )
            )
        }
    }
}
