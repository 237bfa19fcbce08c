/*
 * Passes each given BelmeVanEvent straight to the manager's sendEvent.
 */
package app.analytics.meeting

import belmevan.BelmeVanEvent

internal class BelmeVanCollector(private val manager: BelmeVanManager) {
    suspend operator fun invoke(event: BelmeVanEvent) {
        manager.sendEvent(event)
    }
}
