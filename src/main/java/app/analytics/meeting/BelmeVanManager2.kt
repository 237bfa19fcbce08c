/*
 * Extends ParticipantListener with one suspending send of a custom event id, so callers must be
 * inside a coroutine.
 */
package app.analytics.meeting

import app.call.participants.ParticipantListener

/**
 * The BelmeVan telemetry manager as the analytics manager sees it: custom events are sent over
 * the BelmeVan socket as text messages.
 */
interface BelmeVanManager2 : ParticipantListener {
    suspend fun sendCustomEvent(eventId: String)
}
