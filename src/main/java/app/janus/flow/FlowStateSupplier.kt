package app.janus.flow

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class FlowStateSupplier(
    private val manager: VideoOutManager2,
) : () -> StateFlow<Boolean> {
    override fun invoke(): StateFlow<Boolean> {
        // Returns a read-only view, so callers cannot change the connected state.
        return manager.connectedFlow.asStateFlow()
    }
}
