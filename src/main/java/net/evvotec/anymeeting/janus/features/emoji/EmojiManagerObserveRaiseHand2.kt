/*
 * Copies the raise-hand-enabled flag from each settings snapshot into the manager's raiseHand
 * state.
 */
package net.evvotec.anymeeting.janus.features.emoji

import settings.SettingsSnapshot

internal class EmojiManagerObserveRaiseHand2(private val viewModel: EmojiManager) {

    suspend operator fun invoke(it: SettingsSnapshot) {
        viewModel.raiseHand.value = it.raiseHandEnabled
    }
}
