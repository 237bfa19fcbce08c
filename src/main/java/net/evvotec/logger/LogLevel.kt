package net.evvotec.logger

/**
 * Level of a log entry as handed to the installed [ILogger].
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, OTHER
}
