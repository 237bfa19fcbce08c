/*
 * Rewrites a Jsep's SDP to drop every listed video codec except the chosen one, along with the RTX
 * payloads tied to those codecs. The payload types come from rtpmap and fmtp apt lines. Their
 * rtpmap, rtcp-fb and fmtp lines are cut with extractCodecLines, and the numbers are removed from
 * the first m=video line. insertRtxBeforeH264 then moves the first profile-level-id=42 payload's
 * lines in front of the next H264 rtpmap. Codecs outside the list, such as Opus, stay.
 */
package app.janus.peer

import janus.message.Jsep
import janus.model.meeting.VideoCodecType

/**
 * Compared with VideoCodecType.name; a name matching none of these means all five are removed.
 */
private val supportedCodecs = listOf("H264", "H265", "VP8", "VP9", "AV1")

private val ssrcGroupFidPattern = Regex("a=ssrc-group:FID (\\d+) (\\d+)")

// takes the rtpmap, rtcp-fb and fmtp lines of the payload type out of lines
private fun extractCodecLines(lines: MutableList<String>, pt: String): List<String>? {
    // The \s after $pt keeps "96" from also matching lines of payload 960.
    val pattern = Regex("a=(rtpmap|rtcp-fb|fmtp):$pt\\s.*", RegexOption.DOT_MATCHES_ALL)
    val codecLines =
        lines.filter { pattern.containsMatchIn(it) }.toList()
    // Null means the payload had no such lines, and lines stays unchanged.
    if (codecLines.size > 0) {
        lines.removeAll(codecLines)
        return codecLines
    }
    return null
}

/**
 * Builds a new Jsep with the same type; the receiver's fields are not written.
 */
fun Jsep.preferVideoCodec(videoCodec: VideoCodecType): Jsep {
    val type = this.type
    val sdp = this.sdp
    // Opus rtpmap lines are kept as they are when splitting.
    var lines = sdp.lines().toMutableList()
    val ptToRemove: MutableList<String> = ArrayList()
    // Example: preferring VP8 leaves H264, H265, VP9 and AV1 to remove.
    for (codec in supportedCodecs) {
        if (codec != videoCodec.name) {
            ptToRemove.add(codec)
        }
    }
    val rtxTypes: MutableList<String> = ArrayList()
    // rtxTypes first gathers payloads whose rtpmap names a removed codec; "a=rtpmap:98 VP9/90000"
    // adds 98.
    for (line in lines) {
        val rtpmapPattern =
            Regex("a=rtpmap:(\\d+) (" + ptToRemove.joinToString("|") + ").*", RegexOption.DOT_MATCHES_ALL)
        val codecPtMatchResult: MatchResult? = rtpmapPattern.find(line)
        if (codecPtMatchResult != null && codecPtMatchResult.groups.size > 1) {
            codecPtMatchResult.groups[1]?.let { it ->
                rtxTypes.add(it.value)
            }
        }
    }
    if (rtxTypes.isNotEmpty()) {
        // Built before the loop, so only direct RTX payloads are added, e.g. "a=fmtp:99 apt=98"
        // adds 99.
        val rtxTypePattern = Regex("a=fmtp:(\\d+) apt=(" + rtxTypes.joinToString("|") + ")")
        for (line in lines) {
            val rtxTypeMatchResult: MatchResult? = rtxTypePattern.find(line)
            if (rtxTypeMatchResult != null && rtxTypeMatchResult.groups.size > 1) {
                rtxTypeMatchResult.groups[1]?.let {
                    rtxTypes.add(it.value)
                }
            }
        }
    }
    for (rtxType in rtxTypes) {
        extractCodecLines(lines, rtxType)
    }

    // Only the first m=video line is edited.
    var videoLineIndex = -1
    for (i in lines.indices) {
        val pattern = videoSectionPattern
        if (pattern.containsMatchIn(lines[i])) {
            videoLineIndex = i
            break
        }
    }
    if (videoLineIndex >= 0) {
        // drop the removed payload types from the m=video line
        val videoLine = lines.removeAt(videoLineIndex)
        // Example: removing 102 and 103 turns "...SAVPF 96 97 102 103" into "...SAVPF 96 97"; the
        // optional space lets the last number match too.
        val modifiedVideoLine = videoLine.replace(
            ("(" + rtxTypes.joinToString("|", transform = QuestionMarkAppender) + ")").toRegex(),
            ""
        ).trim()
        lines.add(videoLineIndex, modifiedVideoLine)
    }

    // lines() also splits on \r\n, so the rebuilt SDP uses bare \n.
    val updatedSdp = lines.joinToString("\n").insertRtxBeforeH264()

    return Jsep(type, updatedSdp)
}

/**
 * Returns the receiver unchanged if there is no profile-level-id=42 fmtp or no other H264 rtpmap
 * remains.
 */
fun String.insertRtxBeforeH264(): String {
    val lines = this.lines().toMutableList()
    var h264Pt: String? = null
    for (line in lines) {
        val fmtpMatchResult = h264ProfilePattern.find(line)
        if (fmtpMatchResult != null && fmtpMatchResult.groups.size > 1) {
            h264Pt = fmtpMatchResult.groupValues[1]
            break
        }
    }

    if (h264Pt == null) return this
    val h264RtxLines = extractCodecLines(lines, h264Pt) ?: return this
    // Searched after extraction, so this hits another payload's H264 rtpmap.
    val h264Index =
        lines.indexOfFirst {
            Regex(
                "a=rtpmap:.*H264.*",
                setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE)
            ).containsMatchIn(it)
        }

    if (h264Index >= 0) {
        lines.addAll(h264Index, h264RtxLines)
    } else {
        return this
    }
    return lines.joinToString("\n")
}

private val videoSectionPattern = Regex("m=video .*", RegexOption.DOT_MATCHES_ALL)
private val h264ProfilePattern =
    Regex("a=fmtp:(\\d+).*\\Qprofile-level-id=42\\E.*", RegexOption.DOT_MATCHES_ALL)
