/*
 * Subclasses supply the counters and the report JSON; previousReport is nullable, so code that
 * compares two reports must cope with it being absent.
 */
package analytics

import kotlinx.serialization.json.JsonObject

/**
 * Holds the current and previous report alongside byte, packet and loss counters.
 */
abstract class MediaStats2 : MediaStat {

    abstract val bytes: Long

    abstract val packets: Long

    abstract val packetsLost: Int

    abstract val report: JsonObject

    abstract val previousReport: JsonObject?
}
