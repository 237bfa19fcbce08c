package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlin.jvm.internal.Lambda

/**
 * Replacer for a regex match on an rtpmap line; group 1 is the payload type and group 2 the rtpmap
 * value, and nackLine is the text searched for existing NACK feedback.
 */
internal class EnableNackLambda(private val nackLine: String) : Lambda<String>(1), Function1<MatchResult, String> {
    override fun invoke(rt: MatchResult): String {
        val groups = rt.groups
        val codec = groups[1]?.value
        val rtpmapValue = groups[2]?.value
        val nackAttribute = "a=rtcp-fb:$codec nack"
        // Keep the matched line when the NACK feedback is already present, otherwise append it
        return if (nackLine.contains(nackAttribute)) {
            // Returns an empty string when the match has no whole-match group.
            groups[0]?.value ?: ""
        } else {
            "a=rtpmap:$codec $rtpmapValue\r\n$nackAttribute"
        }
    }
}
