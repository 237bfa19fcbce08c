/*
 * A single method takes each entry's level, category, message and optional throwable.
 */
package net.evvotec.logger

/** The logger implementation LoggerFactory.initWith installs; AppLogger hands every loggable entry to it. */
interface ILogger {
    fun log(level: LogLevel, category: String, message: String, tr: Throwable?)
}
