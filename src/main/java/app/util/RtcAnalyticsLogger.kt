/*
 * Forwards traces, events, errors and crash-report keys to Analytics when enabled is set, and
 * mirrors events, errors and keys to debug loggers.
 */
package app.util

import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory

object RtcAnalyticsLogger {
    private val analyticsLogger = LoggerFactory.createLogger("RtcAnalytics", "ANALYTICS")
    private val crashlyticsLogger = LoggerFactory.createLogger("RtcCrashlytics", "Other")
    private var enabled = true

    fun startTrace(key: String, id: String) {
        if (!enabled) return
        Analytics.startTrace(key, id)
    }

    fun stopTraceWithResult(key: String, id: String, success: Boolean) {
        val result = if (success) "succeeded" else "failed"
        stopTrace(key, id, mapOf("result" to result))
    }

    /**
     * Unlike startTrace, this does not check enabled, so a trace is stopped even if its start was
     * skipped.
     */
    fun stopTrace(key: String, id: String = "", attr: Map<String, String>? = null) {
        Analytics.stopTrace(key, id, attr)
    }

    fun logEvent(key: String, attrProvider: MutableMap<String, String>.() -> Unit) {
        if (!enabled) return

        val attr = LinkedHashMap<String, String>()
        // attrProvider fills the attribute map in place before it is logged and sent.
        attr.attrProvider()
        analyticsLogger.d("Analytics event: $key, $attr")
        if (enabled) {
            Analytics.logRtcEvent(key, attr)
        }
    }

    fun logError(msg: String, ex: Throwable? = null) {
        // The debug log comes before the enabled check, so errors reach the local log even when
        // forwarding is off.
        crashlyticsLogger.d(msg, ex)
        if (!enabled) return
        Analytics.crashLog(msg, ex)
    }

    fun setCustomKey(key: String, value: Any) {
        crashlyticsLogger.d("Analytics key: $key = $value")
        if (!enabled) return
        Analytics.setCrashReportCustomKey(key, value)
    }
}
