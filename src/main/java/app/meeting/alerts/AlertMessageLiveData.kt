/*
 * Builds a stream of alert dialogs for the meeting screen from two event sources: the echo-mute
 * event and the request error events. Each source is attached to this MediatorLiveData in init.
 * Each alert is emitted as a fresh event through the setEvent extension, imported here as
 * emitEvent.
 */
package app.meeting.alerts

import androidx.lifecycle.MediatorLiveData
import app.audio.AudioSettingsFormatter
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.setEvent as emitEvent
import meeting.errors.MeetingErrorWithDetails
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import androidx.lifecycle.LiveData

class AlertMessageLiveData(
    dataMapper: AudioSettingsFormatter,
    mutedWithEchoEvent: LiveData<Event<Boolean>>,
    requestErrorEvents: LiveData<Event<MeetingErrorWithDetails>>
) : MediatorLiveData<Event<AlertMessage>>() {
    init {
        // The echo-mute source goes straight to dispatchAlert; the request errors go through
        // ObserverRouter with kind 0, which selects its branch, so the kind must stay 0.
        addSource(mutedWithEchoEvent) { dispatchAlert(this, dataMapper, it) }
        addSource(requestErrorEvents, ObserverRouter(this, dataMapper, 0))
    }

    companion object {
        fun dispatchAlert(owner: AlertMessageLiveData, dataMapper: AudioSettingsFormatter, event: Event<Boolean>) {
            // An event whose content is null produces no alert; any non-null Boolean, true or
            // false, emits the same echo alert.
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
