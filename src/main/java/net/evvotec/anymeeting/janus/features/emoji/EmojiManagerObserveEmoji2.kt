/*
 * Copies the emoji-enabled flag from each settings snapshot into the manager's emojiEnabled state.
 */
package net.evvotec.anymeeting.janus.features.emoji

import settings.SettingsSnapshot

internal class EmojiManagerObserveEmoji2(private val viewModel: EmojiManager) {

    suspend operator fun invoke(it: SettingsSnapshot) {
        viewModel.emojiEnabled.value = it.emojiEnabled
    }
}
