/*
 * Posts the muted-with-echo alert to the alert event target on each call. The alert has a title, a
 * message and an OK confirm button.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.livedata

import alert.AlertEventTarget
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.extensions.livedata.setEvent
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper

internal class MutedWithEchoAlertLambda(
    private val eventTarget: AlertEventTarget,
    private val mapper: ConferenceDataMapper,
) : (Boolean) -> Unit {

    override fun invoke(muted: Boolean) {
        eventTarget.setEvent(
            AlertMessage(
                message = R.string.dialog_muted_with_echo_text,
                title = R.string.dialog_muted_with_echo_title,
                confirmButton = R.string.ok,
            ),
        )
    }
}
