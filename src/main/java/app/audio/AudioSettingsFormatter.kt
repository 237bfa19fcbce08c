/*
 * Turns meeting data into what the settings and call screens show: noise-suppression levels become
 * labelled, indexed choices, raw media statistics become a multi-line text readout, and feature
 * states and attendees become UI items. The offered levels depend on the current level, so labels,
 * indices and lookups only line up when all are computed from the same current level. Byte and
 * bitrate values go through the platform Formatter with the stored Context. The dialog builders
 * only fill AlertMessage with fixed ids and string resources.
 */
package app.audio

import android.content.Context
import android.text.format.Formatter
import analytics.MediaStats
import analytics.MediaStatsAudioIn
import analytics.MediaStatsAudioOut
import analytics.MediaStatsVideoIn
import analytics.MediaStatsVideoOut
import analytics.StatsAnnotation
import app.attendee.list.AttendeeItem
import app.call.media.Quality
import app.feature.ui.FeatureItem
import app.model.attendee.Attendee
import app.model.attendee.AttendeeType
import app.model.feature.FeatureState
import app.text2.ResourceText
import app.text2.ResourceText2
import janus.model.meeting.VideoCodecType
import kotlin.math.min
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage

class AudioSettingsFormatter(
    private val context: Context
) {

    /**
     * Read once per formatter, and both indexOfDeviceType and deviceTypeAt use this array, so an
     * index from one maps back through the other to the same constant.
     */
    private val deviceTypes = VideoCodecType.values()

    /**
     * Labels come in the order of getSelectableLevels, so position i here is the level that
     * getLevelAt returns for index i with the same current level.
     */
    fun getLevelLabels(level: Quality): List<ResourceText> =
        getSelectableLevels(level).map { levelLabel(it) }

    /**
     * A null index gives null, and so does one outside the offered list, e.g. 4 when only four
     * levels are offered, instead of throwing.
     */
    fun getLevelAt(level: Quality, index: Int?): Quality? =
        index?.let { getSelectableLevels(level).getOrNull(it) }

    // The experimental level is only offered while it is the current one
    private fun getSelectableLevels(level: Quality): List<Quality> =
        if (level == Quality.EXPERIMENTAL) Quality.values().toList()
        else Quality.values().filter { it != Quality.EXPERIMENTAL }


    /**
     * The cancel button uses the platform's own cancel string, and the accept button uses the
     * app's stop string.
     */
    fun createStopRecordingAlert() = AlertMessage(
        id = "dialog_stop_recording_confirmation",
        messageId = R.string.dialog_stop_recoding_message,
        acceptButtonId = R.string.dialog_button_stop,
        cancelButtonId = android.R.string.cancel
    )

    /** Asks whether to stop the screen share that is running and share this screen instead. */
    fun getScreenShareInterruptDialog() = AlertMessage(
        id = "dialog_screen_share_interrupt",
        messageId = R.string.dialog_screen_share_interrupt_message,
        acceptButtonId = R.string.dialog_screen_share_button,
        cancelButtonId = android.R.string.cancel
    )

    /** Asks whether to share this screen beside the screen share that is running. */
    fun getScreenShareReplaceDialog() = AlertMessage(
        id = "dialog_screen_share_replace",
        messageId = R.string.dialog_screen_share_replace_message,
        acceptButtonId = R.string.dialog_screen_share_button,
        cancelButtonId = android.R.string.cancel
    )

    /**
     * Only the default level, MEDIUM, is wrapped: its label becomes the argument of the
     * default-marker string, while every other level shows its plain label.
     */
    fun toDisplayLevel(level: Quality): ResourceText2 {
        val label = levelLabel(level)
        return if (level == DEFAULT_LEVEL) ResourceText(R.string.settings_denoise_default, arrayOf(label)) else label
    }

    /**
     * Null stats or an empty item list give an empty string. Otherwise lines come grouped by kind
     * in a fixed order: audio in, audio out, video out, video in, then one annotation line, each
     * ending in a newline.
     */
    fun formatStats(stats: MediaStats?): String {
        val items = stats?.items?.takeIf { it.isNotEmpty() } ?: return ""
        return buildString {
            items.filterIsInstance<MediaStatsAudioIn>().forEach { stat ->
                append("Auido RX ${stat.codec} ${formatBitrate(stat.bitrate)} ${formatByteCount(
                    stat.bytes
                )} lost(${stat.packetsLost}) jitter(${stat.jitter}) delay(${stat.jitterBufferDelay})")
                append('\n')
            }
            items.filterIsInstance<MediaStatsAudioOut>().forEach { stat ->
                append("Auido TX ${stat.codec} ${formatBitrate(stat.bitrate)} ${formatByteCount(
                    stat.bytes
                )} lost(${stat.packetsLost}) retransmitted(${stat.packetsRetransmitted}) count(${stat.attendeeSize}) delay(${stat.rttDelay})")
                append('\n')
            }
            items.filterIsInstance<MediaStatsVideoOut>().forEach { stat ->
                val ssrc1 = if (stat.simulcastFlag) "sc" else ""
                append(
                    "${stat.txLabel} ${stat.codec} $ssrc1 ${formatBitrate(stat.bitrate)} of ${formatBitrate(stat.bitrateDesired)} ${formatByteCount(
                        stat.bytes
                    )} fps(${stat.frameRate}) ${stat.frameWidth}x${stat.frameHeight} lost(${stat.packetsLost}) delay(${stat.rttDelay}) qualityLimitationReason=${stat.qualityLimitationReason}"
                )


                append('\n')
            }
            items.filterIsInstance<MediaStatsVideoIn>().forEach { stat ->
                val attId = stat.displayname
                    .let { it.substring(0, min(10, it.length)) }
                // The display name is cut to at most 10 characters, e.g. "Alexandra Smith" becomes
                // "Alexandra " while "Bo" stays whole, and only the first two items of simulcast
                // are shown.
                append("${stat.directionLabel} [$attId] ${stat.codec} ${stat.simulcast.take(2)} ${formatBitrate(stat.bitrate)} ${formatByteCount(stat.bytes)} fps(${stat.frameRate}) ${stat.frameWidth}x${stat.frameHeight} lost(${stat.packetsLost})")
                append('\n')
            }
            // All annotations share one line. The label comes from the first one, and their
            // eventsCount values are joined with the default ", " separator, e.g. counts 3 and 5
            // give "<label> eventsCount(3, 5)".
            val stats = items.filterIsInstance<StatsAnnotation>()
            if (stats.isNotEmpty()) {
                // Non-null here because the list was just checked to be non-empty.
                val s = stats.firstOrNull()
                append(
                    stats.map { it.eventsCount }
                        .joinToString(prefix = "${s?.annotationLabel} eventsCount(", postfix = ")") { it.toString() }
                )
                append('\n')
            }
        }
    }

    /**
     * A null state gives null. With asHost true, a requested feature counts as enabled and the
     * request flag is false. With asHost false, the enabled flag mirrors isEnabled and the request
     * flag mirrors isRequested.
     */
    fun toFeatureItem(state: FeatureState?, asHost: Boolean): FeatureItem? =
        state?.let {
            FeatureItem(
                it.id,
                it.name,
                it.type,
                it.value,
                it.label,
                it.isEnabled || asHost && it.isRequested,
                !asHost && it.isRequested,
                it.description,
                it.order
            )
        }

    /**
     * The Int is multiplied as a Long, so the product can't overflow Int, e.g. 64 becomes 65536
     * bytes before formatting, and "/s" is appended.
     */
    private fun formatBitrate(bitrate: Int): String =
        Formatter.formatShortFileSize(context, bitrate * 1024L) + "/s"

    private fun formatByteCount(bytesCount: Long): String =
        Formatter.formatShortFileSize(context, bytesCount)

    /**
     * The array holds every constant, so a non-null type is always found and only a null type
     * gives null.
     */
    fun indexOfDeviceType(type: VideoCodecType?): Int? =
        type?.let { deviceTypes.indexOf(it) }

    fun deviceTypeAt(index: Int?): VideoCodecType? =
        index?.let { deviceTypes.getOrNull(it) }

    /**
     * A level is always in its own offered list, so a non-null level never gives -1. Its index
     * depends on whether EXPERIMENTAL is the current level.
     */
    fun indexOfLevel(level: Quality?): Int? =
        level?.let { getSelectableLevels(level).indexOf(it) }

    /**
     * The when covers all five levels without an else, so adding a Quality constant fails
     * compilation here until it gets a label.
     */
    private fun levelLabel(level: Quality): ResourceText = when (level) {
        Quality.EXPERIMENTAL -> R.string.settings_denoise_experimental
        Quality.HIGH -> R.string.settings_denoise_high
        Quality.MEDIUM -> R.string.settings_denoise_medium
        Quality.LOW -> R.string.settings_denoise_low
        Quality.OFF -> R.string.settings_denoise_off
    }.let { ResourceText(it) }

    /**
     * The name falls back from display name to email to the attendant id. Screen sharing is
     * derived from screenShareType being set, and handRaised is always left null.
     */
    fun toUiParticipant(attendee: Attendee?): AttendeeItem? =
        attendee?.run {
            AttendeeItem(
                id = attendantId,
                name = displayName ?: email ?: attendantId,
                email = email,
                avatar = avatarUrl,
                isAudioMuted = isAudioMuted,
                isVideoMuted = isVideoMuted,
                isSharingScreen = screenShareType != null,
                isTalking = isTalking,
                isHost = attendeeType == AttendeeType.HOST,
                isCurrentUser = isCurrentUser,
                isPhoneUser = isPhoneUser,
                isMobileAppUser = isMobileAppUser,
                isConnected = isConnected,
                isTrusted = isTrusted,
                isExternal = isExternal,
                handRaised = null,
            )
        }

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * Decides which level toDisplayLevel marks as the default.
         */
        private val DEFAULT_LEVEL = Quality.MEDIUM
    }
}
