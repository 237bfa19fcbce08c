package app.call.config

/**
 * A packet-loss report for one attendee's incoming video (the analytics manager's
 * videoPacketLossEvent); videoId is the attendee whose video lost packets.
 */
class ActiveSpeaker(val videoId: Long)
