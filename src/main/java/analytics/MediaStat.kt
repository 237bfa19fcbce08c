/*
 * Declares a single member, the peer id that every media statistic supplies.
 */
package analytics

/**
 * Implementations report which peer id the statistic relates to.
 */
interface MediaStat {
    val peerId: String
}
