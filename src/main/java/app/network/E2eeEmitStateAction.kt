package app.network

import app.call.media.E2eeState
import kotlinx.coroutines.flow.update

internal class E2eeEmitStateAction(
    private val newState: Any,
    private val mapper: (Any) -> E2eeState,
    private val owner: E2eeManager,
) {

    suspend fun emitState() {
        val state = mapper(newState)
        // The key is applied inside update, whose lambda can rerun on contention. So
        // setToken may run more than once.
        owner.keyState.update { previous ->
            owner.crypto.setToken(state.key)
            state
        }
    }
}
