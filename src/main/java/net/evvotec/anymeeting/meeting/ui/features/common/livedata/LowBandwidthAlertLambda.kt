/*
 * Raises the low-bandwidth alert through the alert event target when the request error held since
 * construction is a failed user action. It returns whether it raised the alert, so a caller can
 * stop trying other handlers once one succeeds.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.livedata

import alert.AlertEventTarget
import app.livedata3.Event
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.extensions.livedata.setEvent
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper

internal class LowBandwidthAlertLambda(
    private val error: Event<RequestError>?,
    private val eventTarget: AlertEventTarget,
    private val mapper: ConferenceDataMapper,
) : (RequestError) -> Boolean {

    override fun invoke(requestError: RequestError): Boolean {
        // A null event, or one with no content, fails this comparison, so no alert is shown and
        // false is returned.
        if (error?.content?.type == RequestError.Type.USER_ACTION_FAILED) {
            eventTarget.setEvent(
                AlertMessage(
                    message = R.string.low_bandwidth_dialog_text,
                    title = R.string.low_bandwidth_dialog_title,
                    confirmButton = R.string.ok,
                ),
            )
            return true
        }
        return false
    }
}
