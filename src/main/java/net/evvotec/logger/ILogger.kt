package net.evvotec.logger

/**
 * Receives every entry AppLogger lets through; LoggerFactory.initWith installs the implementation.
 */
interface ILogger {
    fun log(level: LogLevel, category: String, message: String, tr: Throwable?)
}
