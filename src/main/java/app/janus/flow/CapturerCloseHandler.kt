package app.janus.flow

import kotlinx.coroutines.flow.FlowCollector

class CapturerCloseHandler(

    private val owner: VideoOutManager

) : suspend (
    FlowCollector<Any?>,
    Throwable
) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Any?>,
        cause: Throwable
    ) {

        // The subscriber is released before the reference is cleared so it is not lost unreleased.
        owner.subscriberState
            .value
            ?.release(null)

        owner.subscriberState.value = null
    }
}
