/*
 * Passes every non-null snapshot on to the downstream collector in order; null snapshots are
 * dropped without emitting anything.
 */
package net.evvotec.anymeeting.janus.features.emoji

import settings.SettingsSnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class EmojiManagerObserveRaiseHandMapNotNull1Collector(private val downstream: FlowCollector<SettingsSnapshot>) : FlowCollector<SettingsSnapshot?> {

    override suspend fun emit(value: SettingsSnapshot?) {
        when (value) {
            null -> Unit
            else -> downstream.emit(value)
        }
    }

}
