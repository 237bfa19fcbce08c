/*
 * Exposes call state as a flow of Booleans that callers collect over time.
 */
package app.call.monitor

import kotlinx.coroutines.flow.Flow

/** Tells whether a phone call (off hook) is going on: TelecomCallsMonitor or GsmCallsMonitor. */
interface PhoneStateProvider {
    fun getCallsFlow(): Flow<Boolean>
}
