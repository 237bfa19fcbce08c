/*
 * When the flow ends, normally or with an error, clears the current capturer's config and then
 * removes it from the owner's state; the cause is ignored.
 */
package app.janus.flow

import video.VideoOutManager

import kotlinx.coroutines.flow.FlowCollector

class CapturerCloseHandler(

    private val owner: VideoOutManager

) : suspend (
    FlowCollector<*>,
    Throwable?
) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<*>,
        cause: Throwable?
    ) {

        owner.subscriberState
            .value
            ?.updateConfig(null)

        owner.subscriberState.value = null
    }
}
