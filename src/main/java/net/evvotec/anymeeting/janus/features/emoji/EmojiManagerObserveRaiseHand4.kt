/*
 * Replaces the manager's raisedHands state with each event's user ids, using an empty collection
 * when none are given.
 */
package net.evvotec.anymeeting.janus.features.emoji

import reactions.RaiseHandEvent

internal class EmojiManagerObserveRaiseHand4(private val viewModel: EmojiManager) {

    suspend operator fun invoke(it: RaiseHandEvent) {
        viewModel.raisedHands.value = it.userIds.orEmpty()
    }
}
