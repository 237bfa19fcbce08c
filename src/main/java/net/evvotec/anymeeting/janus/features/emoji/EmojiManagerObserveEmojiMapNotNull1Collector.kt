/*
 * Forwards each non-null settings snapshot to the downstream collector and silently drops nulls,
 * suspending while the downstream emit runs.
 */
package net.evvotec.anymeeting.janus.features.emoji

import settings.SettingsSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class EmojiManagerObserveEmojiMapNotNull1Collector(private val downstream: FlowCollector<SettingsSnapshot>) : FlowCollector<SettingsSnapshot?> {

    override suspend fun emit(value: SettingsSnapshot?) {
        when (value) {
            null -> Unit
            else -> downstream.emit(value)
        }
    }

}
