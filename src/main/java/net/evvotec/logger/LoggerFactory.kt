/*
 * Holds the global logging settings that isLoggable checks, an optional ILogger set through
 * initWith, and factories for AppLogger. When printToFile is true, startWritingLogsToFile opens a
 * new timestamped file whose FileHandler writes each record as one JSON line, and starts logcat
 * writing into a separate "system" file.
 */
package net.evvotec.logger

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.LogRecord

object LoggerFactory {

    var minPriority = Log.DEBUG
    var printToFile: Boolean = false
    var loggerImpl: ILogger? = null

    val hiddenCategories = listOf("ANALYTICS", "BelmeVan socket")

    private var logsFile: File? = null
    private var fileHandler: FileHandler? = null
    private var systemWriterProcess: Process? = null

    /**
     * Returns the current file, then restarts writing only if one exists, so later records go to a
     * fresh file.
     */
    fun getLogsFileAndReset(context: Context): File? {
        return logsFile.also { if (it != null) startWritingLogsToFile(context) }
    }

    fun startWritingLogsToFile(context: Context) {
        // Stopping first closes the previous handler and logcat process, so two writers never run
        // at once.
        stopWritingLogsToFile(context)
        if (!printToFile) return
        logsFile = context.createLogFile()
        fileHandler = logsFile?.let { FileHandler(it.absolutePath, true).also { fh -> fh.formatter = EmptyFormatter() } }
        val systemLogFile = context.createLogFile("system")
        systemWriterProcess = try {
            // -v time adds timestamps and *:W keeps only warnings and above for every tag; a
            // failed exec leaves systemWriterProcess null.
            Runtime.getRuntime().exec("logcat -f ${systemLogFile.absolutePath} -v time *:W")
        } catch (e: Exception) {
            null
        }
    }

    fun stopWritingLogsToFile(context: Context) {
        systemWriterProcess?.destroy()
        systemWriterProcess = null
        fileHandler?.apply {
            close()
            // Cleanup runs after close, on GlobalScope, so it is not tied to the caller's
            // lifecycle.
            GlobalScope.launch { context.cleanUpLogFiles() }
        }
    }

    fun createLogger(logger: AppLogger): AppLogger = AppLogger(logger.source, logger.category, logger.messagePrefix)

    fun createLogger(
        source: String,
        category: String? = null,
        messagePrefix: String? = null,
    ): AppLogger = AppLogger(source, category ?: "Other", messagePrefix)

    @Keep
    @JvmStatic
    fun initWith(loggerImpl: ILogger) {
        this.loggerImpl = loggerImpl
    }

    /**
     * With minPriority DEBUG, an INFO record in "ANALYTICS" is still dropped because that category
     * is hidden.
     */
    fun isLoggable(priority: Int, category: String) = priority >= minPriority && category !in hiddenCategories

    fun printToFile(record: LogRecord) {
        fileHandler?.publish(record)
    }

    private class EmptyFormatter : Formatter() {

        private val logsDateFormat = SimpleDateFormat("dd-MM HH:mm:ss:SSS Z", Locale.US)

        /**
         * A null record yields an empty string.
         */
        override fun format(record: LogRecord?): String {
            return if (record != null) {
                StringBuilder().append(
                    JSONObject().apply {
                        put("level", record.level?.name)
                        put("date", record.millis)
                        put("dateFormatted", logsDateFormat.format(Date(record.millis)))
                        put("source", record.sourceClassName)
                        put("message", record.message)
                    }.toString()
                ).append('\n').toString()
            } else ""
        }
    }
}
