/*
 * Converts attendants and shared-content descriptions into subscriber connection entries and
 * Content records. Content and screen-share ids are the numeric id plus timeScale, or plus twice
 * timeScale for file play. setHighPrecision switches the scale used by every later call.
 */
package app.analytics3

import app.janus.peer.ConfigurationSubscriberConnection
import attendee.Attendant
import attendee.Content
import attendee.ContentInfo
import attendee.ContentState
import attendee.ContentStatus
import attendee.ContentType

object StatsMapper {
    private var timeScale = 1000000000000

    /**
     * Null unless the attendant is connected, has a numeric attendantId and has a videoFeedId.
     */
    private fun toTimeRange(attendant: Attendant): ConfigurationSubscriberConnection? {
        if (!attendant.isConnected()) {
            return null
        }
        val attendeeId = attendant.attendantId.toLongOrNull()
            ?: return null
        val by = attendant.videoFeedId
            ?: return null
        return ConfigurationSubscriberConnection(attendeeId, by, null)
    }

    private fun shareTypeOf(type: String, filePlay: Boolean): ContentType? {
        return when {
            type == "screenshare" && filePlay -> {
                ContentType.FILESHARE
            }

            type == "screenshare" && !filePlay -> {
                ContentType.SCREENSHARE_PRIMARY
            }

            type == "video" -> {
                ContentType.VIDEO
            }

            type == "slides" -> {
                ContentType.SLIDES
            }

            else -> null
        }
    }

    /**
     * Example with scale S: 42 becomes 42 + S, or 42 + 2S for file play.
     */
    private fun offsetTimestamp(l: Long?, filePlay: Boolean) = when {
        l == null -> null
        filePlay -> l + timeScale * 2
        else -> l + timeScale
    }

    fun adjustTimestamp(timestamp: Long, contentType: ContentType?): Long {
        return contentType?.let { offsetTimestamp(timestamp, it == ContentType.FILESHARE) } ?: timestamp
    }

    /**
     * Keeps only connected attendants that have a screenShareType, and their feed id gets the
     * share offset; for example, FILESHARE adds twice timeScale.
     */
    fun toTimeRanges(list: Collection<Attendant>): List<ConfigurationSubscriberConnection> {
        return list.mapNotNull { attendant -> toTimeRange(attendant)?.let {
            val contentType = attendant.screenShareType
            contentType?.let { t ->
                ConfigurationSubscriberConnection(it.attendeeId, adjustTimestamp(it.feedId, t), attendant.screenShareType)
            }
        } }
    }

    /**
     * Applies the same filter without the share requirement, and leaves feed ids unshifted.
     */
    fun mapNonNullRanges(list: Collection<Attendant>) : List<ConfigurationSubscriberConnection> {
        return list.mapNotNull { toTimeRange(it) }
    }

    /**
     * A non-numeric ownerID gives a null contentId, and a null l never matches, so isCurrentUser
     * is then false.
     */
    fun toPeerStatus(info: ContentInfo, l: Long?) : Content =
        Content(
            ownerId = info.ownerID,
            contentId = info.ownerID.toLongOrNull().let { offsetTimestamp(it, info.isFilePlay) },
            type = shareTypeOf(info.type, info.isFilePlay),
            status = ContentState.INITIATING,
            isCurrentUser = info.ownerID == l?.toString()
        )

    fun toStatus(status: ContentStatus, l: Long?) : Content =
        Content(
            ownerId = status.ownerID,
            contentId = status.ownerID.toLongOrNull().let { offsetTimestamp(it, status.isFilePlay) },
            type = shareTypeOf(status.type, status.isFilePlay),
            status = when {
                // A running state wins even when paused is set.
                status.state == "running" -> ContentState.RUNNING
                status.paused -> ContentState.PAUSED
                else -> ContentState.STOPPED
            },
            isCurrentUser = status.ownerID == l?.toString()
        )

    fun setHighPrecision(b: Boolean?) {
        // null counts as false. Changing the scale gives different ids for the same owner before
        // and after the change.
        timeScale = when (b) {
            true -> 1000000000000
            else -> 1000000000
        }
    }
}
