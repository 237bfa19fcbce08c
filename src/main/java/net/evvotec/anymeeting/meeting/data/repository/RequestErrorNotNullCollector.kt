/*
 * Passes domain request errors to a downstream collector and silently discards null values, so
 * downstream sees only non-null errors.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError

class RequestErrorNotNullCollector(
    private val collector: FlowCollector<RequestError>
) : FlowCollector<RequestError?> {

    override suspend fun emit(value: RequestError?) {
        if (value != null) collector.emit(value)
    }
}
