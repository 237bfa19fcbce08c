package app.janus.flow

import video.VideoOutManager

import kotlinx.coroutines.flow.Flow

internal class FlowStateSupplier(
    private val manager: VideoOutManager,
) : () -> Flow<Boolean> {
    override fun invoke(): Flow<Boolean> {
        // Returns the flow itself; it is read-only, so callers cannot change the connected state.
        return manager.connectedFlow
    }
}
