/*
 * Handles a change of meeting state. Most states clear the connected flag. RUNNING requests a
 * settings snapshot and turns it into dispatcher events. A failure to build the request is wrapped
 * with errorFlow, so the single catch passes it, like failures from the request flow, to
 * onMeetingStateChangeError.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.util.errorFlow

internal suspend fun SocketConnectionImpl.onMeetingStateChange(state: MeetingState) {
    // INITIALIZING and UNKNOWN leave connected unchanged; every other state, RUNNING included,
    // sets it false until a snapshot sets it again.
    if (state !in listOf(MeetingState.INITIALIZING, MeetingState.UNKNOWN)) {
        connected.value = false
    }
    if (state == MeetingState.RUNNING) {
        val flow = try {
            // A missing serializer is rewrapped as SocketException, and the outer try then handles
            // it like any request failure.
            val serializer = try {
                JsonParser.json.serializersModule.serializer<SettingsSnapshot>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            sendRequest(SettingsSnapshotFactory(8), serializer, 10 * 1000)
        } catch (e: Exception) {
            e.errorFlow()
        }
        flow.catch { exception ->
            onMeetingStateChangeError(exception)
        }.collect(object : FlowCollector<SettingsSnapshot> {
            override suspend fun emit(value: SettingsSnapshot) {
                logger.i("Settings: $value")
                // Connected becomes true only when ANY_PHONE is among the active features.
                connected.value = value.activeFeatures.contains(Feature.ANY_PHONE)
                dispatcher.applyEvent(SettingsEvent(value))
                if (value.captionsLocked) {
                    dispatcher.applyEvent(ClosedCaptionsStateEvent(false))
                }
                // Disabled takes priority over a prefix: when captionsDisabled is true,
                // availability is NONE whatever the prefix is, and with neither set no
                // availability event is sent.
                if (value.captionsDisabled) {
                    dispatcher.applyEvent(ClosedCaptionsAvailabilityEvent(ClosedCaptionsManager.NONE))
                } else if (!value.captionsPrefix.isNullOrEmpty()) {
                    dispatcher.applyEvent(ClosedCaptionsAvailabilityEvent(ClosedCaptionsManager.MANUAL))
                }
            }
        })
    }
}
