/*
 * Returns the pause reasons with LOW_BANDWIDTH removed when filterLowBandwidth is true, and
 * otherwise returns the set unchanged.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason

class PauseReasonsFilter {
    fun filter(filterLowBandwidth: Boolean, reasons: Set<PauseReason>): Iterable<PauseReason> {
        return if (filterLowBandwidth) {
            reasons.filter { it != PauseReason.LOW_BANDWIDTH }
        } else {
            reasons
        }
    }
}
