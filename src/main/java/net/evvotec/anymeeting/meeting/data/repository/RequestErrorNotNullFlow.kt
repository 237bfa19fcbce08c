/*
 * Exposes a nullable request-error flow as a non-null one; collecting it routes every upstream
 * value through RequestErrorNotNullCollector, which drops nulls.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError

class RequestErrorNotNullFlow(
    private val upstream: Flow<RequestError?>
) : Flow<RequestError> {

    override suspend fun collect(collector: FlowCollector<RequestError>) {
        upstream.collect(RequestErrorNotNullCollector(collector))
    }
}
