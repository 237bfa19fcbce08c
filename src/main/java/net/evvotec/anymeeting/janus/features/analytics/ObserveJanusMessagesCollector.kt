/*
 * Hands each BelmeVan event it receives to the manager's sendEvent and suspends until that call
 * returns.
 */
package net.evvotec.anymeeting.janus.features.analytics

import s8.BelmeVanEvent

class ObserveJanusMessagesCollector(
    private val belmeVanManager: BelmeVanManager
) {
    internal suspend operator fun invoke(
        event: BelmeVanEvent
    ) {
        belmeVanManager.sendEvent(event)
    }
}
