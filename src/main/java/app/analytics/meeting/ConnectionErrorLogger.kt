/*
 * Records a reconnect reason from a throwable, first unwrapping an AppException to its cause.
 */
package app.analytics.meeting

import errors.AppException
import analytics.ConnectionStats

internal class ConnectionErrorLogger(
    private val statsReporter: ConnectionStats
) : suspend (Throwable) -> Unit {

    override suspend fun invoke(value: Throwable) {
        val cause = when (value) {
            is AppException -> value.cause
            else -> value
        }
        // Uses toString when the message is null; a causeless AppException gives null.
        val message = cause?.message ?: cause?.toString()
        statsReporter.setReconnectReason(message)
    }

}
