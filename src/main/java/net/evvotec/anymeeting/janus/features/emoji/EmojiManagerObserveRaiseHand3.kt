package net.evvotec.anymeeting.janus.features.emoji

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import reactions.RaiseHandEvent

/**
 * Creates the flow of raised hands events [RaiseHandEvent]; errors of the flow are ignored.
 */
private class EmojiManagerObserveRaiseHand3(private val viewModel: EmojiManager) : () -> Flow<RaiseHandEvent> {

    /**
     * Only RaiseHandEvent items pass. The empty catch ends the flow quietly on error instead of
     * rethrowing.
     */
    override fun invoke() = viewModel.connection.listenEvents { it is RaiseHandEvent }.catch {

    }
}
