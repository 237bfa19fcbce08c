/*
 * Writes each received Boolean straight into the manager's emojiEnabled state.
 */
package net.evvotec.anymeeting.janus.features.emoji

private class EmojiManagerObserveEmoji3(private val viewModel: EmojiManager) {

    suspend operator fun invoke(it: Boolean) {
        viewModel.emojiEnabled.value = it
    }
}
