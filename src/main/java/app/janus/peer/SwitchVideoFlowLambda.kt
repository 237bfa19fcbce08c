/*
 * Returns, for a call session, the Boolean flow whenTrue builds from AnnotationIceFlowProvider and
 * the subscriber's flag for having both remote and local descriptions. Unlike PeerFlowLambda, it
 * attaches no action to the flow.
 */
package app.janus.peer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import rtc.media.CallSession

internal class SwitchVideoFlowLambda(
    private val subscriber: PeerConnectionAnnotationIn
) : (Any?) -> Flow<Boolean> {

    override fun invoke(it: Any?): Flow<Boolean> {
        val peer = it as CallSession

        val whenDescriptions = subscriber
            .remoteDescriptionFlow
            .combine(
                subscriber.localDescriptionFlow
            ) { remote, local ->
                remote && local
            }
        return whenTrue(whenDescriptions, AnnotationIceFlowProvider(peer, subscriber))
    }
}
