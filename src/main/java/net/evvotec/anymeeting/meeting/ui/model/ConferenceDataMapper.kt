/*
 * Turns meeting state and settings into what the meeting screens show: denoise and codec choices
 * as list positions and labels, video filter items, picture-in-picture controls, a text dump of
 * media statistics, and video tile and attendee list data. It keeps only the given context and a
 * cached codec array, so every method's result depends only on its arguments and the device's
 * current permissions and resources. The denoise index methods and getDenoiseLevelLabels all build
 * their list from the current level. An index therefore matches a label only when the same current
 * level is passed to each.
 */
package net.evvotec.anymeeting.meeting.ui.model

import android.Manifest
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.text.format.Formatter
import android.util.Rational
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.attendee.list.AttendeeItem as AttendeeData
import meeting.video.state.VideoData as ConferenceStatsData
import analytics.MediaStatsVideoIn as AttendeeNameStat
import analytics.MediaStatsAudioIn as AudioReceiveStats
import analytics.MediaStatsAudioOut as AudioSendStats
import analytics.StatsAnnotation as MediaEventStats
import analytics.MediaStats as MediaOptionsViewModel
import analytics.MediaStatsVideoOut as VideoResolutionStat
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import janus.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.settings.DenoiseLevel
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.ui.features.videoout.model.VideoFilterItem
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService
import app.call.media.MeetingSecuritySettings as ConferenceState
import app.meeting2.VideoData as ConnectionStats

class ConferenceDataMapper(appContext: Context) {

    private val context = appContext

    /**
     * The position of a codec in this array is the selection index used by codecToIndex and
     * indexToCodec, so it follows the enum's declaration order.
     */
    private val videoCodecTypes = VideoCodecType.values()

    /**
     * The action string becomes the Intent action, and its hashCode is the request code. Each
     * action string thus gets its own PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier
     * one with that code. The title string also serves as the content description.
     */
    private fun createPipAction(@DrawableRes iconResId: Int, @StringRes titleResId: Int, action: String): RemoteAction {
        return RemoteAction(
            Icon.createWithResource(context, iconResId),
            context.getString(titleResId),
            context.getString(titleResId),
            PendingIntent.getService(
                context,
                action.hashCode(), Intent(
                    action, null, context,
                    ConferenceConnectionService::class.java
                ),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    /**
     * A null level gives null. Otherwise the result is the level's position in the list
     * getDenoiseLevelLabels returns for the same level.
     */
    fun denoiseLevelToIndex(level: DenoiseLevel?): Int? =
        level?.let { lvl ->
            getAvailableDenoiseLevels(lvl).indexOf(lvl)
        }

    /**
     * A null or out-of-range index gives null through getOrNull. The list is chosen by the current
     * level, so an index read while EXPERIMENTAL was current can map to another level, or to null,
     * if a different level is passed here.
     */
    fun denoiseLevelFromIndex(level: DenoiseLevel?, index: Int?): DenoiseLevel? =
        index?.let { idx ->
            getAvailableDenoiseLevels(level).getOrNull(idx)
        }

    // The experimental level is only offered while it is the current one
    private fun getAvailableDenoiseLevels(level: DenoiseLevel?) =
        if (level == DenoiseLevel.EXPERIMENTAL) {
            DenoiseLevel.values().toList()
        } else {
            // The remaining levels keep their enum declaration order.
            DenoiseLevel.values().filter { it != DenoiseLevel.EXPERIMENTAL }
        }

    /**
     * The when is exhaustive, so a new DenoiseLevel value will not compile until it gets a label
     * here.
     */
    private fun denoiseLevelToResource(level: DenoiseLevel): StringResourceWrapper = when (level) {
        DenoiseLevel.OFF -> StringResourceWrapper(R.string.settings_denoise_off)
        DenoiseLevel.LOW -> StringResourceWrapper(R.string.settings_denoise_low)
        DenoiseLevel.MEDIUM -> StringResourceWrapper(R.string.settings_denoise_medium)
        DenoiseLevel.HIGH -> StringResourceWrapper(R.string.settings_denoise_high)
        DenoiseLevel.EXPERIMENTAL -> StringResourceWrapper(R.string.settings_denoise_experimental)
    }

    /**
     * The list always starts with NONE, BLUR and CUSTOM, and only CUSTOM carries the custom
     * resource and its loading flag. One BACKGROUND item follows for each of the ten file names in
     * BACKGROUND_IMAGES, giving 13 items with the first background at position 3.
     */
    fun buildVideoFilterItems(customResource: String?, loadingCustom: Boolean): List<VideoFilterItem> {
        return mutableListOf(
            VideoFilterItem(VideoFilterItem.Type.NONE),
            VideoFilterItem(VideoFilterItem.Type.BLUR),
            VideoFilterItem(VideoFilterItem.Type.CUSTOM, customResource, loadingCustom)
        ).apply {
            BACKGROUND_IMAGES.forEach {
                add(VideoFilterItem(VideoFilterItem.Type.BACKGROUND, it))
            }
        }
    }

    /**
     * Labels are aligned by position with denoiseLevelToIndex and denoiseLevelFromIndex for the
     * same level.
     */
    fun getDenoiseLevelLabels(level: DenoiseLevel?): List<StringResourceWrapper> =
        getAvailableDenoiseLevels(level)
            .map(::denoiseLevelToResource)

    /**
     * Webinar listeners get no actions. Otherwise the result has up to two actions, mic then
     * camera. Each action is offered when hasPstnByDefault is set or the state allows unmuting,
     * and a null state counts as not allowed. The icon shows the current state, and the action
     * string toggles it, so a muted mic gets ACTION_MIC_UNMUTE.
     */
    fun buildPictureInPictureParams(
        conferenceState: ConferenceState?,
        hasPstnByDefault: Boolean,
        micMuted: Boolean,
        camMuted: Boolean,
        isWebinarListener: Boolean
    ): PictureInPictureParams {
        val actions = mutableListOf<RemoteAction>()

        if (!isWebinarListener) {
            if (hasPstnByDefault || (conferenceState?.canUnmuteAudio == true)) {
                if (micMuted)
                    actions.add(
                        createPipAction(R.drawable.ic_pip_mic_off, R.string.desc_btn_mute, "ACTION_MIC_UNMUTE")
                    )
                else
                    actions.add(createPipAction(R.drawable.ic_pip_mic_on, R.string.desc_btn_mute, "ACTION_MIC_MUTE"))
            }
            if (hasPstnByDefault || (conferenceState?.canUnmuteWebcam == true)) {
                // The camera action is left out unless CAMERA permission is granted at the moment
                // of the call.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (camMuted)
                        actions.add(
                            createPipAction(
                                R.drawable.ic_pip_cam_off,
                                R.string.cd_camera,
                                "ACTION_CAM_UNMUTE"
                            )
                        )
                    else
                        actions.add(createPipAction(R.drawable.ic_pip_cam_on, R.string.cd_camera, "ACTION_CAM_MUTE"))
                }
            }
        }

        // The ratio is fixed at 2:1 whatever the video feeds' frame sizes.
        return (PictureInPictureParams.Builder()).
            setActions(actions).
            setAspectRatio(Rational(2,  1)).
            build()
    }

    fun createStopRecordingAlert() = AlertMessage(
        id = "dialog_stop_recording_confirmation",
        messageId = R.string.dialog_stop_recoding_message,
        acceptButtonId = R.string.dialog_button_stop,
        cancelButtonId = android.R.string.cancel
    )

    /**
     * Only DEFAULT_DENOISE_LEVEL gets its plain label wrapped in the settings_denoise_default
     * resource. getDenoiseLevelLabels never adds this marker.
     */
    fun getDenoiseLevelLabel(level: DenoiseLevel): StringWrapper =
        denoiseLevelToResource(level).let { wrapper ->
            if (level == DEFAULT_DENOISE_LEVEL) {
                StringResourceWrapper(R.string.settings_denoise_default, wrapper)
            } else {
                wrapper
            }
        }

    /**
     * A null options object, null items or an empty list give an empty string. Otherwise items are
     * grouped by type in a fixed order: audio in, audio out, video out, video in, then events.
     * Each item gives one line ending in a line break, and items of any other type are ignored.
     */
    fun transformMediaStatsData(mediaOptions: MediaOptionsViewModel?): String {
        val stats = mediaOptions?.items ?: return ""
        if (stats.isEmpty()) return ""
        val result = StringBuilder()
        stats.filterIsInstance<AudioReceiveStats>()
            .forEach {
                result.append("Auido RX ${it.codec} ${formatBitrate(it.bitrate)} ${formatByteSize(it.bytes)} lost(${it.packetsLost}) jitter(${it.jitter}) delay(${it.jitterBufferDelay})")
                result.appendLine()
            }
        stats.filterIsInstance<AudioSendStats>()
            .forEach {
                result.append("Auido TX ${it.codec} ${formatBitrate(it.bitrate)} ${formatByteSize(it.bytes)} lost(${it.packetsLost}) retransmitted(${it.packetsRetransmitted}) count(${it.attendeeSize}) delay(${it.rttDelay})")
                result.appendLine()
            }
        stats.filterIsInstance<VideoResolutionStat>()
            .forEach {
                // When simulcastFlag is false the marker is empty, which leaves a double space in
                // the line.
                val screenShare = if (it.simulcastFlag) "sc" else ""
                result.append("${it.txLabel} ${it.codec} $screenShare ${formatBitrate(it.bitrate)} of ${formatBitrate(it.bitrateDesired)} ${formatByteSize(it.bytes)} fps(${it.frameRate}) ${it.frameWidth}x${it.frameHeight} lost(${it.packetsLost}) delay(${it.rttDelay}) qualityLimitationReason=${it.qualityLimitationReason}")
                result.appendLine()
            }
        stats.filterIsInstance<AttendeeNameStat>()
            .forEach {
                // Only the first 10 characters of the name and the last 2 of the simulcast value
                // are shown, to keep the line short.
                val name = it.displayname.take(10)
                result.append("${it.directionLabel} [${name}] ${it.codec} ${it.simulcast.takeLast(2)} ${formatBitrate(it.bitrate)} ${formatByteSize(it.bytes)} fps(${it.frameRate}) ${it.frameWidth}x${it.frameHeight} lost(${it.packetsLost})")
                result.appendLine()
            }
        // All event items share one line. Their counts are joined with the default ", " separator
        // under the first item's label, so label L with counts 3 and 5 gives "L eventsCount(3,
        // 5)".
        val media = stats.filterIsInstance<MediaEventStats>()
        if (media.isNotEmpty()) {
            result.append(
                media.map { it.eventsCount }
                    .joinToString(
                        prefix = "${media.firstOrNull()?.annotationLabel} eventsCount(",
                        postfix = ")",
                        transform = { it.toString() }
                    )
            )
            result.appendLine()
        }
        return result.toString()
    }

    /**
     * The bitrate is multiplied by 1024 and formatted as a byte size with "/s" added. Using a Long
     * keeps large Int values from overflowing.
     */
    private fun formatBitrate(bitrate: Int) = "${Formatter.formatShortFileSize(context, bitrate * 1024L)}/s"

    private fun formatByteSize(byteSize: Long) = Formatter.formatShortFileSize(context, byteSize)

    /**
     * A null input gives null. With hasRemoteAccessUni, a switching feed counts as connected and
     * is reported as not switching, so connected=false with switching=true becomes connected=true
     * with switching=false. Without it, connected passes through and switching is kept.
     */
    fun transformConnectionStats(connectionStats: ConnectionStats?, hasRemoteAccessUni: Boolean): ConferenceStatsData? {
        return connectionStats?.run {
            ConferenceStatsData(
                id = attendeeId,
                attendeeName = attendeeName,
                avatarUrl = avatarUrl,
                isOutgoing = isOutgoing,
                videoSync = videoSink,
                isConnected = isConnected || (hasRemoteAccessUni && isFeedSwitching),
                isFeedSwitching = !hasRemoteAccessUni && isFeedSwitching,
                frameSize = frameSize,
                isFrontFacing = isFrontFacing
            )
        }
    }

    /**
     * One tile's display state from the meeting's video data; a null input gives null. With
     * isVideoShift (active-talker tiles, the floating view's second feed) the tile is keyed by the
     * video feed it shows, else by the attendee.
     */
    fun transformVideoDataToUiVideoData(
        data: app.meeting2.VideoData?,
        isVideoShift: Boolean
    ): meeting.video.state.VideoData? = data?.run {
        // A null videoFeedId falls back to attendeeId. Unlike transformConnectionStats, the
        // connected and switching flags pass through unchanged.
        meeting.video.state.VideoData(
            id = if (isVideoShift) videoFeedId ?: attendeeId else attendeeId,
            attendeeName = attendeeName,
            avatarUrl = avatarUrl,
            isOutgoing = isOutgoing,
            videoSync = videoSink,
            isConnected = isConnected,
            isFeedSwitching = isFeedSwitching,
            frameSize = frameSize,
            isFrontFacing = isFrontFacing
        )
    }

    /**
     * A null input gives null.
     */
    fun transformVideoDataUserName(data: app.meeting2.VideoData?): String? = data?.attendeeName

    /**
     * A null codec gives null. Any non-null value is found, because the array holds every enum
     * value.
     */
    fun codecToIndex(codecType: VideoCodecType?) = codecType?.let { videoCodecTypes.indexOf(it) }

    /**
     * A null or out-of-range selection gives null.
     */
    fun indexToCodec(selection: Int?) = selection?.let { videoCodecTypes.getOrNull(selection) }

    companion object {

        /**
         * This level is the only one that getDenoiseLevelLabel marks as the default.
         */
        private val DEFAULT_DENOISE_LEVEL = DenoiseLevel.MEDIUM

        const val DEFAULT_INDEX = 0

        /**
         * This order sets the order of the BACKGROUND items after the three fixed filter items.
         */
        private val BACKGROUND_IMAGES = listOf(
            "BG_Beach.jpg",
            "BG_Blur.jpg",
            "BG_Building.jpg",
            "BG_Desert.jpg",
            "BG_Forest.jpg",
            "BG_Home.jpg",
            "BG_Home_1.jpg",
            "BG_Home_2.jpg",
            "BG_Mountains.jpg",
            "BG_Office.jpg",
        )

        @JvmStatic
        fun toAttendeeData(mapper: ConferenceDataMapper, attendee: Attendee?) = attendee?.run {
            AttendeeData(
                id = attendantId,
                name = displayName ?: email ?: attendantId,
                email = email,
                avatar = avatarUrl,
                isAudioMuted = isAudioMuted,
                isVideoMuted = isVideoMuted,
                isSharingScreen = screenShareType != null,
                isTalking = isTalking,
                isHost = attendeeType != Attendee.Type.ATTENDEE,
                isCurrentUser = isCurrentUser,
                isPhoneUser = isPhoneUser,
                isMobileAppUser = isMobileAppUser,
                isConnected = isConnected,
                isTrusted = isTrusted,
                isExternal = isExternal,
                handRaised = null
            )
        }

    }
}
