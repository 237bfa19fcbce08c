package net.evvotec.logger

/**
 * The logger implementation set with LoggerFactory.initWith; AppLogger hands every loggable entry to it.
 */
interface ILogger {
    fun log(level: LogLevel, category: String, message: String, throwable: Throwable?)
}
