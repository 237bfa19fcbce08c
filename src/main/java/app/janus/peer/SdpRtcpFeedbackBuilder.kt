/*
 * Rewrites an SDP regex match, using group 1 as the payload type and group 2 as the rtpmap value.
 */
package app.janus.peer

internal class SdpRtcpFeedbackBuilder(
    private val codecName: String,
) : (Any?) -> String {
    override fun invoke(p1: Any?): String {
        val rt = p1 as MatchResult
        val p = rt
            .groups[1]
            ?.value
        val c = rt
            .groups[2]?.value
        val codec = "a=rtcp-fb:$p nack"
        // If codecName already contains the nack line for this payload, the whole match is kept
        // unchanged.
        if (codecName.contains(codec))
            return rt
                .groups[0]?.value
                ?: ""
        // For example, p = 96 and c = VP8/90000 give "a=rtpmap:96 VP8/90000", then CRLF, then
        // "a=rtcp-fb:96 nack".
        return "a=rtpmap:$p $c\r\n$codec"
    }
}
