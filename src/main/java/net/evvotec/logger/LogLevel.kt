package net.evvotec.logger

/**
 * Level handed to the ILogger implementation; AppLogger maps android.util.Log priorities to it.
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OTHER
}
