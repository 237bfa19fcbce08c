/*
 * Translates errors from the janus data model into the meeting domain's RequestError type as
 * values pass through a flow, and forwards each converted value to a downstream collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import mappers.ParticipantSource
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.RequestError

class RequestErrorMapCollector(
    private val collector: FlowCollector<net.evvotec.anymeeting.meeting.domain.exceptions.RequestError?>,
    private val participantSource: ParticipantSource
) : FlowCollector<RequestError?> {

    /**
     * A null input is emitted downstream as null rather than skipped, so the downstream collector
     * must accept nulls.
     */
    override suspend fun emit(value: RequestError?) {
        collector.emit(
            value?.let {
                // The domain error keeps the source cause and detail unchanged; only the type is
                // translated.
                net.evvotec.anymeeting.meeting.domain.exceptions.RequestError(
                    when (it.type) {
                        // Six types map one-to-one by name; any other source type falls to the
                        // else branch and becomes UNKNOWN, so a type not listed here yields
                        // UNKNOWN.
                        RequestError.Type.KEY_VALIDATION -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.KEY_VALIDATION
                        RequestError.Type.PRIVATE_MESSAGE_SEND_FAILED -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.PRIVATE_MESSAGE_SEND_FAILED
                        RequestError.Type.USER_ACTION_FAILED -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.USER_ACTION_FAILED
                        RequestError.Type.SECURITY_SETTINGS_UPDATE -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.SECURITY_SETTINGS_UPDATE
                        RequestError.Type.SCREENSHARE_INTERRUPTED_BY_RECORDING -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.SCREENSHARE_INTERRUPTED_BY_RECORDING
                        RequestError.Type.ANNOTATION_START_ERROR -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.ANNOTATION_START_ERROR
                        else -> net.evvotec.anymeeting.meeting.domain.exceptions.RequestError.Type.UNKNOWN
                    },
                    it.cause,
                    it.detail
                )
            }
        )
    }
}
