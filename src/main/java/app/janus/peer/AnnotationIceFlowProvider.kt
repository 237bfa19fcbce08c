/*
 * Builds the annotation connection's ICE candidate flow from the call session's media. Each
 * candidate is forwarded to the annotation socket as it passes through. Any upstream failure is
 * handed to `setError` instead of reaching the collector.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import rtc.media.CallSession

class AnnotationIceFlowProvider(private val job: CallSession, private val annotation: PeerConnectionAnnotationIn) {
    operator fun invoke(): Flow<IceCandidate2> {
        // The flow is cold, so no candidate is forwarded until someone collects it. Failures
        // thrown while dispatching in `onEach` are also caught below.
        return job.getMedia().iceCandidateFlow
            .onEach { AnnotationStateCollector(annotation)(it) }
            .catch { AnnotationErrorHandler(annotation)(it) }
    }
}
