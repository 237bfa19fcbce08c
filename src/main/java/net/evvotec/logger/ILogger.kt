package net.evvotec.logger

/**
 * Logger implementation installed with LoggerFactory.initWith; AppLogger hands every loggable entry
 * to it.
 */
interface ILogger {
    fun log(level: LogLevel, category: String, message: String, tr: Throwable?)
}
