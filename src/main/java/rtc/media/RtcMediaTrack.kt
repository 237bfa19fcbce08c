/*
 * Identifies a media track by its type string and whether it receives media.
 */
package rtc.media

data class RtcMediaTrack(val type: String, val isReceiver: Boolean = true)
