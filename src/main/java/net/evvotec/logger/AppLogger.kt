/*
 * Per-source logger that first checks each message against LoggerFactory.isLoggable. A message
 * that passes goes to LoggerFactory.loggerImpl with a mapped LogLevel. When file printing is on,
 * it is also written as a java.util.logging LogRecord through LoggerFactory. The v, i, w, d and e
 * helpers differ only in the Android priority they pass. Each lets one call use another category
 * and turns a null message into an empty one.
 */
package net.evvotec.logger

import android.util.Log

import java.util.logging.Level
import java.util.logging.LogRecord

class AppLogger(
    var source: String,
    var category: String,
    var messagePrefix: String?
) {

    /**
     * Log.ASSERT has no level of its own here and, like any unknown priority, becomes OTHER.
     */
    private fun toLogLevel(priority: Int): LogLevel {
        return when (priority) {
            Log.DEBUG -> LogLevel.DEBUG
            Log.INFO -> LogLevel.INFO
            Log.WARN -> LogLevel.WARN
            Log.ERROR -> LogLevel.ERROR
            Log.VERBOSE -> LogLevel.VERBOSE
            else -> LogLevel.OTHER
        }
    }

    /**
     * Example: Log.DEBUG becomes FINE and Log.VERBOSE becomes FINER, while ASSERT shares SEVERE
     * with ERROR and unknown values fall to FINEST.
     */
    private fun toLogRecordLevel(priority: Int): Level {
        return when (priority) {
            Log.DEBUG -> Level.FINE
            Log.INFO -> Level.INFO
            Log.WARN -> Level.WARNING
            Log.ERROR -> Level.SEVERE
            Log.ASSERT -> Level.SEVERE
            Log.VERBOSE -> Level.FINER
            else -> Level.FINEST
        }
    }

    fun log(priority: Int, category: String, message: String, tr: Throwable?) {
        // The filter uses the category passed in, which may be a per-call override instead of the
        // logger's own category.
        if (!LoggerFactory.isLoggable(priority, category)) {
            return
        }

        var newMsg = message

        // An empty prefix is skipped, so the text never starts with a stray space.
        if (messagePrefix.isNullOrEmpty().not()) {
            newMsg = "$messagePrefix $newMsg"
        }

        LoggerFactory.loggerImpl?.log(toLogLevel(priority), category, message, tr)

        if (LoggerFactory.printToFile) {
            // Example: category "Auth", prefix "[x]" and message "start" give the record text
            // "[Auth] [x] start", with source as its class name.
            val logRecord = LogRecord(toLogRecordLevel(priority), "[${category}] $newMsg")
            logRecord.sourceClassName = source
            logRecord.thrown = tr
            LoggerFactory.printToFile(logRecord)
        }
    }

    fun v(message: String?, throwable: Throwable? = null, customCategory: String? = null) {
        log(Log.VERBOSE, customCategory ?: category, message ?: "", throwable)
    }

    fun i(message: String?, throwable: Throwable? = null, customCategory: String? = null) {
        log(Log.INFO, customCategory ?: category, message ?: "", throwable)
    }

    fun w(message: String?, throwable: Throwable? = null, customCategory: String? = null) {
        log(Log.WARN, customCategory ?: category, message ?: "", throwable)
    }

    fun d(message: String?, throwable: Throwable? = null, customCategory: String? = null) {
        log(Log.DEBUG, customCategory ?: category, message ?: "", throwable)
    }

    fun e(message: String?, throwable: Throwable? = null, customCategory: String? = null) {
        log(Log.ERROR, customCategory ?: category, message ?: "", throwable)
    }
}
