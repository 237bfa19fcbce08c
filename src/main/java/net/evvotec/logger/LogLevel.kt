/*
 * Six levels an entry can carry, ordered from VERBOSE to ERROR, plus OTHER.
 */
package net.evvotec.logger

/** The level an entry is handed to the logger implementation with (AppLogger maps Log priorities onto it). */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OTHER
}
