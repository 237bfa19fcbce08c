package net.evvotec.logger

/** The level an AppLogger entry is handed to the ILogger with. */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, OTHER
}
