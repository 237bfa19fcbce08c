package app.network

import kotlinx.coroutines.flow.update

internal class E2eeEmitStateAction(
    private val newState: Any,
    private val mapper: (Any) -> E2eeState,
    private val owner: E2eeManager,
) {

    suspend fun emitState() {
        val state = mapper(newState)
        // Encryption is applied inside update, whose lambda can rerun on contention. So
        // applyEncryptionType may run more than once.
        owner.stateFlow.update { previous ->
            owner.crypto.applyEncryptionType(state.encryptionType)
            state
        }
    }
}
