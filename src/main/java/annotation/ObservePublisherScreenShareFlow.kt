/*
 * Error fallback for a Long? flow. It first reports the cause through owner.postError. It then
 * keeps the collector supplied by emitting everything from the owner's primary screen-share data,
 * mapped through ScreenShareDataTransform.
 */
package annotation

import app.call.participants.MappedFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ObservePublisherScreenShareFlow(
    private val owner: AnnotationOutManager,
) {
    suspend fun handle(
        collector: FlowCollector<Long?>,
        cause: Throwable,
    ) {
        owner.postError(
            cause,
        )
        collector.emitAll(
            kotlinx.coroutines.flow.j_2.j(
                MappedFlow(
                    owner.primaryScreenShareData,
                    ScreenShareDataTransform,
                ),
            ),
        )
    }
}
