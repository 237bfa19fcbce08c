/*
 * Holds WebRTC option flags, where only the relay flag can change.
 */
package app.call.media

data class WebRtcConfiguration(
    val enableDSCP: Boolean = true,
    val enableHardwareAEC: Boolean = false,
    var iceTransportsRelay: Boolean = false,
    val useHWCodecs: Boolean = true,
) {
    /**
     * Mutates this instance in place; instances made earlier with copy() are unaffected.
     */
    fun enableIceTransportsRelay() {
        iceTransportsRelay = true
    }
}
