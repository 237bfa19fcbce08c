/*
 * Turns meeting connection and media callbacks into analytics events, properties and a final
 * report sent through AnalyticsLogger. onMeetingStart sets properties and opens timed events. The
 * state callbacks open and close time intervals for audio, video and screen-share peers, and feed
 * a ReconnectStats window that is replaced after each failure or recovery. onMeetingFinish closes
 * any intervals still open and logs one summary event, and getStats gives a snapshot at any time.
 * Each ReconnectStats carries the node, Janus and audio states forward from the one before, so a
 * reconnect event can report which connections were down and whether it was a retry.
 */
package net.evvotec.anymeeting.janus.data.model.analytics

import analytics.AnalyticsLogger
import extensions.putInt
import extensions.putLong
import extensions.putString
import media.MediaFlags
import media.VideoFilter
import meeting.MeetingInfo
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.errors.RtcPeerException
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.settings.FilterType
import net.evvotec.anymeeting.janus.data.model.settings.NetworkType
import net.evvotec.logger.AnalyticsValue
import report.MeetingStatsReport
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.max

/**
 * Holds the state of one meeting. meetingStartTime is fixed when the object is constructed, not
 * when onMeetingStart runs.
 */
internal class MeetingStats {

    /**
     * Milliseconds since the epoch. It is the base for the connected-event duration in seconds and
     * for meeting_duration in minutes.
     */
    private val meetingStartTime = System.currentTimeMillis()

    /**
     * initialBattery is the first positive reading and currentBattery the latest one. The decrease
     * is current minus initial, so 80 followed by 72 reports -8.
     */
    private var initialBattery: Int? = null
    private var currentBattery: Int? = null

    private var networkType: NetworkType? = null

    /**
     * High-water marks: they only ever grow through max().
     */
    private var maxAttendees = 0
    private var maxVideoFeedCount = 0

    private var meetingInfo: MeetingInfo? = null
    private var meetingId: String? = null

    /**
     * Set when the audio peer fails, so that its next connected state rotates the reconnect window
     * with success = true.
     */
    private var reconnectPending = false
    private var reconnectCount = 0
    /**
     * Stays null until the first rotation, so every reconnectStats?. call before the first error
     * does nothing.
     */
    private var reconnectStats: ReconnectStats? = null

    private var connectedToMeeting = false
    private var videoPublished = false
    private var screenSharePublished = false

    /**
     * Each one is non-null only while its peer is counted as connected, and records the start time
     * and battery level at connect.
     */
    private var videoPublisherInfo: PeerConnectionInfo? = null
    private var screenSharePublisherInfo: PeerConnectionInfo? = null
    private var contentSubscriberInfo: PeerConnectionInfo? = null

    /**
     * Whole minutes from closed intervals only; intervals still open are added in onMeetingFinish.
     */
    private var screenShareDuration = 0L
    private var incomingVideoDuration = 0L

    /**
     * Closed outgoing segments. A segment closes on disconnect, on a filter change (video only) or
     * at meeting finish.
     */
    private val outgoingVideoList = mutableListOf<VideoInfo>()
    private val outgoingScreenShareList = mutableListOf<VideoInfo>()

    private var codec = DEFAULT_CODEC
    private var videoFilterType = FilterType.NONE

    /**
     * Keyed by PeerInfo.id, with one entry for each incoming video counted as connected.
     */
    private val subscribersInfo = ConcurrentHashMap<Int, PeerConnectionInfo>()
    /**
     * A key is present once ERROR or STARTED has been seen for that event name, which marks later
     * results for it as reconnects. onMeetingStart clears it.
     */
    private val connectionReconnectFlags = mutableMapOf<String, Boolean>()

    /**
     * Read into each reconnect event as the server parameters.
     */
    var nodeServer = ""
        private set
    var janusServer = ""
        private set

    /**
     * The last reported modes. They are logged on change and also copied into each reconnect
     * event.
     */
    private var lowBandwidthMode = ""
    private var upLinkBandwidthMode = ""

    /**
     * The window is told before the duplicate check, so it sees every report. The property is set
     * only when the type actually changes.
     */
    fun onNetworkTypeChanged(networkType: NetworkType) {
        reconnectStats?.onNetworkTypeChanged(networkType)
        if (networkType != this.networkType) {
            this.networkType = networkType
            AnalyticsLogger.setProperty(ANALYTICS_NETWORK_TYPE, networkTypeName(networkType))
        }
    }

    /**
     * Logs only on a real change. Because the starting value is "", the first non-empty mode is
     * always logged.
     */
    fun onDownLinkLimitModeChanged(mode: String) {
        if (mode != lowBandwidthMode) {
            lowBandwidthMode = mode
            AnalyticsLogger.logEvent(EVENT_DOWNLINK_LIMIT_MODE) {
                this[PARAM_TYPE] = lowBandwidthMode
            }
        }
    }

    /**
     * Same change-only logging as the downlink mode, kept in its own field.
     */
    fun onUpLinkBandwidthLimitModeChanged(mode: String) {
        if (mode != upLinkBandwidthMode) {
            upLinkBandwidthMode = mode
            AnalyticsLogger.logEvent(EVENT_UPLINK_BANDWIDTH_LIMIT_MODE) {
                this[PARAM_TYPE] = upLinkBandwidthMode
            }
        }
    }

    /**
     * The current reconnect window keeps only the first non-null description; nothing is stored
     * while reconnectStats is null.
     */
    fun onJanusError(description: String?) {
        reconnectStats?.setJanusError(description)
    }

    fun onNodeError(description: String?) {
        reconnectStats?.setNodeError(description)
    }

    /**
     * When mediaFlags is null, DSCP and hardware AEC default to true and TURN to false. The
     * meeting and connectWithAudio timed events opened here are closed in onMeetingFinish and on
     * the first audio connection. Only the flags map and the outgoing lists are reset; counters,
     * durations and peer records keep their values.
     */
    fun onMeetingStart(
        mediaFlags: MediaFlags?,
        meetingInfo: MeetingInfo?,
        meetingId: String?
    ) {
        AnalyticsLogger.setProperty(ANALYTICS_DSCP_ENABLED, mediaFlags?.dscpEnabled ?: true)
        AnalyticsLogger.setProperty(
            ANALYTICS_HARDWARE_AEC_ENABLED,
            mediaFlags?.hardwareAecEnabled ?: true
        )
        AnalyticsLogger.setProperty(ANALYTICS_TURN_ENABLED, mediaFlags?.turnEnabled ?: false)
        AnalyticsLogger.startEvent(EVENT_MEETING)
        AnalyticsLogger.startEvent(EVENT_CONNECT_AUDIO)
        connectionReconnectFlags.clear()
        outgoingVideoList.clear()
        outgoingScreenShareList.clear()
        this.meetingInfo = meetingInfo
        this.meetingId = meetingId
    }

    /**
     * Reporting the same filter type again does nothing. Otherwise the running outgoing segment is
     * closed under the old filter.
     */
    fun onVideoFilterChanged(filter: VideoFilter) {
        if (filter.type == videoFilterType) return
        updateOutgoingVideoFilter(filter.type)
    }

    /**
     * The state is first reported and fed to the current window, and only then rotated on ERROR.
     * This order means the ERROR state is inherited by the new window and listed among its failed
     * connections.
     */
    fun onJanusStateChanged(state: ConnectionState) {
        AnalyticsLogger.setProperty(ANALYTICS_JANUS_STATE, state.name)
        reportConnectionState(state, EVENT_JANUS_CONNECT)
        reconnectStats?.onJanusStateChanged(state)
        if (state == ConnectionState.ERROR) {
            rotateReconnectStats(false)
        }
    }

    /**
     * Same order as onJanusStateChanged, applied to the node connection.
     */
    fun onNodeStateChanged(state: ConnectionState) {
        AnalyticsLogger.setProperty(ANALYTICS_NODE_STATE, state.name)
        reportConnectionState(state, EVENT_NODE_CONNECT)
        reconnectStats?.onNodeStateChanged(state)
        if (state == ConnectionState.ERROR) {
            rotateReconnectStats(false)
        }
    }

    /**
     * Reports timing only; it does not take part in reconnect tracking.
     */
    fun onBelmevanStateChanged(state: ConnectionState) {
        reportConnectionState(state, EVENT_BELMEVAN_CONNECT)
    }

    /**
     * Closes every open interval before logging the summary. The video publisher segment (which
     * may also log a blur event), the screen-share publisher segment, the content subscriber and
     * all subscribers are added to their totals. For example, outgoing segments of 3 and 5 minutes
     * give outgoing_video_duration 8.
     */
    fun onMeetingFinish() {
        AnalyticsLogger.endEvent(EVENT_MEETING)

        videoPublisherInfo?.let {
            val videoInfo = buildVideoInfo(it)
            sendVideoStatsEvent(videoInfo)
            outgoingVideoList.add(videoInfo)
        }

        screenSharePublisherInfo?.let {
            val videoInfo = buildVideoInfo(it)
            outgoingScreenShareList.add(videoInfo)
        }

        // elapsedMinutes rounds up, so a content stream open for 10 seconds counts as 1 minute.
        screenShareDuration += contentSubscriberInfo?.let {
            it.startTime.elapsedMinutes
        } ?: 0

        incomingVideoDuration += subscribersInfo.values.sumOf {
            it.startTime.elapsedMinutes.toLong()
        }

        AnalyticsLogger.logEvent(EVENT_STATISTIC) {
            putInt(PARAM_BATTERY_LEVEL_DECREASE, computeBatteryDecrease(initialBattery))
            putInt(PARAM_RECONNECTS_COUNT, reconnectCount)
            putInt(PARAM_MAX_VIDEO_FEED_COUNT, maxVideoFeedCount)
            putInt(PARAM_MAX_ATTENDEES_COUNT, maxAttendees)
            this[PARAM_CODEC] = codec
            putInt(PARAM_OUTGOING_VIDEO_DURATION, outgoingVideoList.sumBy { info -> info.time })
            putInt(
                PARAM_OUTGOING_SCREEN_SHARE_DURATION,
                outgoingScreenShareList.sumBy { info -> info.time }
            )
            putLong(PARAM_SCREEN_SHARE_DURATION, screenShareDuration)
            putLong(PARAM_INCOMING_VIDEO_DURATION, incomingVideoDuration)
            putInt(PARAM_MEETING_DURATION, meetingStartTime.elapsedMinutes)
        }
    }

    /**
     * Each peer type updates its own interval record; types that are not listed are ignored.
     */
    fun onPeerStateChanged(peerInfo: PeerInfo) {
        when (peerInfo.type) {
            PeerInfo.Type.AUDIO -> {
                val state = peerInfo.state
                AnalyticsLogger.log("AudioPeer new state: $state")
                reportPeerState(state, EVENT_AUDIO_CONNECT)
                reconnectStats?.onAudioStateChanged(state)
                // A connected audio state after an error closes the failed window as a success.
                // The first connection of the meeting logs the seconds since construction and ends
                // the connectWithAudio event; connectedToMeeting keeps this from happening twice.
                if (state.isConnected()) {
                    if (reconnectPending) {
                        reconnectPending = false
                        rotateReconnectStats(true)
                    }
                    if (!connectedToMeeting) {
                        AnalyticsLogger.logEvent(EVENT_CONNECTED) {
                            putLong(PARAM_DURATION, meetingStartTime.elapsedSeconds)
                        }
                        AnalyticsLogger.endEvent(EVENT_CONNECT_AUDIO)
                        connectedToMeeting = true
                    }
                } else if (state == RtcPeerState.ERROR) {
                    reconnectPending = true
                    rotateReconnectStats(false)
                }
            }

            PeerInfo.Type.VIDEO_IN -> {
                val attendeeId = peerInfo.id
                val state = peerInfo.state
                AnalyticsLogger.log("VideoSubscriberPeer new state: $state")
                reportPeerState(state, EVENT_VIDEO_SUBSCRIBER_CONNECT, attendeeId.toString())
                if (state.isConnected()) {
                    // putIfAbsent keeps the first start time if the same attendee reports
                    // connected again.
                    subscribersInfo.putIfAbsent(
                        attendeeId,
                        PeerConnectionInfo(
                            battery = currentBattery
                        )
                    )
                    // The feed count includes the content stream when one is active. For example,
                    // 3 subscribers plus content gives 4.
                    maxVideoFeedCount = max(
                        maxVideoFeedCount,
                        subscribersInfo.size + if (contentSubscriberInfo != null) 1 else 0
                    )
                } else {
                    // Any state other than connected, including connecting, ends the interval.
                    // When the attendee was not tracked, remove returns null and 0 minutes are
                    // added.
                    val peerInfo =
                        subscribersInfo.remove(
                            attendeeId
                        )
                    incomingVideoDuration += peerInfo?.startTime?.elapsedMinutes ?: 0
                }
            }

            PeerInfo.Type.SCREENSHARE_IN -> {
                val contentAttendeeId = peerInfo.id
                val state = peerInfo.state
                AnalyticsLogger.log("VideoSubscriberContentPeer new state: $state")
                reportPeerState(state, EVENT_VIDEO_CONTENT_CONNECT, contentAttendeeId.toString())
                // Only the first connected state opens an interval. Otherwise any open interval is
                // added to screenShareDuration and then cleared.
                if (state.isConnected() && contentSubscriberInfo == null) {
                    contentSubscriberInfo =
                        PeerConnectionInfo(
                            battery = currentBattery
                        )
                    // The +1 counts the content stream that has just connected.
                    maxVideoFeedCount = max(maxVideoFeedCount, subscribersInfo.size + 1)
                    screenSharePublished = true
                } else {
                    screenShareDuration += contentSubscriberInfo?.startTime?.elapsedMinutes ?: 0
                    contentSubscriberInfo = null
                }
            }

            PeerInfo.Type.VIDEO_OUT -> {
                val state = peerInfo.state
                AnalyticsLogger.log("VideoPublisherPeer new state: $state")
                reportPeerState(state, EVENT_VIDEO_PUBLISHER_CONNECT)
                // A new segment opens only when no segment is running. Any other state closes the
                // running segment, sends a blur event if it qualifies, and stores it.
                if (state.isConnected() && (videoPublisherInfo == null)) {
                    videoPublisherInfo =
                        PeerConnectionInfo(
                            battery = currentBattery
                        )
                    videoPublished = true
                } else {
                    videoPublisherInfo?.let {
                        val videoInfo = buildVideoInfo(it)
                        sendVideoStatsEvent(videoInfo)
                        outgoingVideoList.add(videoInfo)
                    }
                    videoPublisherInfo = null
                }
            }

            PeerInfo.Type.SCREENSHARE_OUT -> {
                val state = peerInfo.state
                AnalyticsLogger.log("ScreenSharePublisherPeer new state: $state")
                // Works like the video publisher branch, but it reports no timed connect event and
                // no blur event.
                if (state.isConnected() && (screenSharePublisherInfo == null)) {
                    screenSharePublisherInfo =
                        PeerConnectionInfo(
                            battery = currentBattery
                        )
                } else {
                    screenSharePublisherInfo?.let {
                        val videoInfo = buildVideoInfo(it)
                        outgoingScreenShareList.add(videoInfo)
                    }
                    screenSharePublisherInfo = null
                }
            }

            else -> {
            }
        }
    }

    /**
     * Keeps the largest attendee count seen so far.
     */
    fun updateMaxAttendees(attendees: Int) {
        maxAttendees = max(attendees, maxAttendees)
    }

    /**
     * A snapshot that can be taken at any time. Without meetingInfo, duration and startedAt are 0
     * and host, region and server are null.
     */
    fun getStats(): MeetingStatsReport = MeetingStatsReport(
        isConnected = connectedToMeeting,
        meetingId = meetingId,
        meetingDuration = meetingInfo?.duration ?: 0,
        startedAt = meetingInfo?.startedAt ?: 0,
        host = meetingInfo?.host,
        region = meetingInfo?.region,
        server = meetingInfo?.server,
        videoPublished = videoPublished,
        screenSharePublished = screenSharePublished,
        maxVideoFeedCount = maxVideoFeedCount
    )

    /**
     * Readings of zero or below are ignored, so a bad reading can never become the baseline.
     */
    fun updateBatteryLevel(level: Int) {
        if (level <= 0) {
            return
        }

        if (initialBattery == null) {
            initialBattery = level
        }

        currentBattery = level
    }

    /**
     * Null or blank falls back to DEFAULT_CODEC; any other value is lowercased, so "VP9" becomes
     * "vp9".
     */
    fun setCodec(codec: String?) {
        this.codec = if (codec.isNullOrBlank()) {
            DEFAULT_CODEC
        } else {
            codec.lowercase()
        }
    }

    /**
     * The receiver is a start time in milliseconds. The result rounds up: 61,000 ms is 1.017
     * minutes, which gives 2, and 0 ms gives 0.
     */
    private val Long.elapsedMinutes get() = ceil((System.currentTimeMillis() - this) / 60000.0).toInt()

    /**
     * Integer division truncates, so 1,999 ms gives 1 second.
     */
    private val Long.elapsedSeconds get() = (System.currentTimeMillis() - this) / 1000

    /**
     * The running segment is closed under the old filter, and a fresh one opens with the current
     * battery. The filter is updated last, so the next segment carries the new type. With no
     * publisher, only the type changes.
     */
    private fun updateOutgoingVideoFilter(type: FilterType) {
        videoPublisherInfo?.let {
            val videoInfo = buildVideoInfo(it)
            sendVideoStatsEvent(videoInfo)
            outgoingVideoList.add(videoInfo)
            videoPublisherInfo = PeerConnectionInfo(battery = currentBattery)
        }
        videoFilterType = type
    }

    /**
     * The new window inherits the connection states from the previous one. The count grows, and
     * the previous window logs, only once the meeting was connected and a previous window exists.
     * logReconnect may still return early if that window never saw a reconnect start.
     */
    private fun rotateReconnectStats(hasNewState: Boolean) {
        val prevStats = reconnectStats
        reconnectStats = ReconnectStats(networkType, hasNewState, prevStats)
        if (connectedToMeeting && prevStats != null) {
            reconnectCount++
            prevStats.logReconnect(hasNewState)
        }
    }

    /**
     * The parameter is the baseline to compare against: the meeting's first reading, or the
     * battery at a segment's start. If either value is null, the result is 0.
     */
    private fun computeBatteryDecrease(initialBattery: Int?): Int {
        return if (currentBattery == null || initialBattery == null) 0 else currentBattery!! - initialBattery
    }

    /**
     * A filter change always closes the running segment first, so the current videoFilterType has
     * applied to the whole segment.
     */
    private fun buildVideoInfo(peerConnectionInfo: PeerConnectionInfo) = VideoInfo(
            type = videoFilterType,
            time = peerConnectionInfo.startTime.elapsedMinutes,
            batteryDecrease = computeBatteryDecrease(peerConnectionInfo.battery)
        )

    /**
     * A connecting state opens the timed event, while ERROR or STARTED close it with a result;
     * other states are ignored. For example, the first STARTED sends isReconnect "false", and a
     * later ERROR sends "true".
     */
    private fun reportConnectionState(state: ConnectionState, name: String) {
        when {
            state.isConnecting() -> {
                AnalyticsLogger.startEvent(name)
            }
            state == ConnectionState.ERROR -> {
                AnalyticsLogger.endEvent(
                    name,
                    params = mapOf(
                        PARAM_RESULT to AnalyticsValue.mapResult(false),
                        PARAM_IS_RECONNECT to (connectionReconnectFlags[name] != null).toString()
                    )
                )
                connectionReconnectFlags[name] = false
            }
            state == ConnectionState.STARTED -> {
                AnalyticsLogger.endEvent(
                    name,
                    params = mapOf(
                        PARAM_RESULT to AnalyticsValue.mapResult(true),
                        PARAM_IS_RECONNECT to (connectionReconnectFlags[name] != null).toString()
                    )
                )
                connectionReconnectFlags[name] = true
            }
        }
    }

    /**
     * The key separates events that share a name, such as one per attendee; it defaults to "".
     */
    private fun reportPeerState(
        state: RtcPeerState,
        name: String,
        key: String = ""
    ) {
        when {
            state.isConnecting() -> {
                AnalyticsLogger.startEvent(name, key)
            }
            state.isConnected() -> {
                AnalyticsLogger.endEventWithResult(name, key, true)
            }
            state == RtcPeerState.ERROR -> {
                AnalyticsLogger.endEventWithResult(name, key, false)
            }
        }
    }

    /**
     * Only blur segments of at least one minute are logged. The battery_level parameter carries
     * the segment's decrease.
     */
    private fun sendVideoStatsEvent(videoInfo: VideoInfo) {
        if (videoInfo.type != FilterType.BLUR) return
        if (videoInfo.time > 0) {
            AnalyticsLogger.logEvent(EVENT_FILTER_BLUR) {
                putInt(PARAM_DURATION, videoInfo.time)
                putInt(PARAM_BATTERY_LEVEL, videoInfo.batteryDecrease)
            }
        }
    }

    /**
     * Null, NONE and every other type are all reported as "offline".
     */
    private fun networkTypeName(networkType: NetworkType?) = when (networkType) {
        NetworkType.WIFI -> "wifi"
        NetworkType.CELLULAR -> "cellular"
        else -> "offline"
    }

    /**
     * startTime defaults to the moment the record is created.
     */
    private data class PeerConnectionInfo(
        val startTime: Long = System.currentTimeMillis(),
        val battery: Int?
    )

    /**
     * time is in whole minutes, rounded up. batteryDecrease is the current battery minus the
     * battery at segment start, or 0 when either is unknown.
     */
    private data class VideoInfo(val type: FilterType, val time: Int, val batteryDecrease: Int)

    /**
     * One reconnect window. hasNewState is true when the window before it ended in recovery.
     */
    private inner class ReconnectStats(
        private val initialNetworkType: NetworkType?,
        hasNewState: Boolean,
        prevStats: ReconnectStats?
    ) {
        // A retry is a failed attempt following an already started reconnect
        private val isRetry = !hasNewState && prevStats?.reconnectStarted == true

        /**
         * Set once, by the first starting or reconnecting state within this window.
         */
        private var reconnectStarted = false
        private var reconnectStartTime: Long? = null
        private var disconnectReason: String? = null
        private var currentNetworkType: NetworkType? = null
        private var networkSwitched = false
        /**
         * True from the start when the window opens with no known network or with NONE.
         */
        private var networkDisconnected = initialNetworkType == null || initialNetworkType == NetworkType.NONE

        private val failedConnections = mutableSetOf<String>()

        /**
         * Inherited so that connections still down at rotation are counted as failed in init.
         */
        private var nodeState = prevStats?.nodeState ?: ConnectionState.DISCONNECTED
        private var janusState = prevStats?.janusState ?: ConnectionState.DISCONNECTED
        private var audioState = prevStats?.audioState ?: RtcPeerState.DISCONNECTED

        private var nodeError: String? = null
        private var janusError: String? = null
        private var error: String? = null

        /**
         * Read once from the previous window's getter when this window is created.
         */
        private val previousReconnectReason: String? = prevStats?.reconnectReason

        /**
         * Priority order: a network drop, then a network switch, then a retry's inherited reason,
         * then the first disconnect seen in this window.
         */
        val reconnectReason: String? get() = when {
            networkDisconnected -> RECONNECT_REASON_NETWORK_DISCONNECT
            networkSwitched -> RECONNECT_REASON_NETWORK_SWITCH
            isRetry && previousReconnectReason != null -> previousReconnectReason
            else -> disconnectReason
        }

        /**
         * Every connection not up at rotation is seeded as failed. Error texts are inherited only
         * when the rotation was a failure, so a retry keeps the earlier causes.
         */
        init {
            if (nodeState != ConnectionState.STARTED) {
                failedConnections.add(PARAM_NODE)
            }
            if (janusState != ConnectionState.STARTED) {
                failedConnections.add(PARAM_JANUS)
            }
            if (!audioState.isConnected()) {
                failedConnections.add(PARAM_AUDIO)
            }
            if (!hasNewState) {
                nodeError = prevStats?.nodeError
                janusError = prevStats?.janusError
                error = prevStats?.error
            }
        }

        /**
         * The audio event is logged whenever audio failed. The full reconnect event and the end of
         * the reconnectToMeeting timer need node or Janus to have failed as well. The failed list
         * is sorted, for example "audio, janus".
         */
        fun logReconnect(hasNewState: Boolean) {
            if (!reconnectStarted) return

            if (failedConnections.contains(PARAM_AUDIO)) {
                AnalyticsLogger.logEvent(EVENT_RECONNECTED_AUDIO) {
                    putLong(PARAM_DURATION, reconnectStartTime?.elapsedSeconds ?: 0)
                    putInt(PARAM_IS_RETRY, if (isRetry) 1 else 0)
                    putString(PARAM_ERROR, error)
                    putInt(PARAM_SUCCESS, if (hasNewState) 1 else 0)
                }
            }

            if (!failedConnections.any { it != PARAM_AUDIO }) {
                return
            }

            AnalyticsLogger.logEvent(EVENT_RECONNECTED) {
                putLong(PARAM_DURATION, reconnectStartTime?.elapsedSeconds ?: 0)
                this[PARAM_NETWORK_TYPE_FROM] = networkTypeName(initialNetworkType)
                this[PARAM_NETWORK_TYPE] = networkTypeName(currentNetworkType)
                putInt(PARAM_IS_RETRY, if (isRetry) 1 else 0)
                putString(PARAM_RECONNECT_REASON, reconnectReason)
                this[PARAM_FAILED_CONNECTIONS] = failedConnections.sorted().joinToString()
                this[PARAM_JANUS_SERVER] = this@MeetingStats.janusServer
                this[PARAM_NODE_SERVER] = this@MeetingStats.nodeServer
                putString(PARAM_NODE_ERROR, nodeError)
                putString(PARAM_JANUS_ERROR, janusError)
                this[PARAM_LOW_BANDWIDTH_MODE] = lowBandwidthMode
                this[PARAM_UP_LINK_LOW_BANDWIDTH_MODE] = upLinkBandwidthMode
                putInt(PARAM_SUCCESS, if (hasNewState) 1 else 0)
            }
            AnalyticsLogger.endEventWithResult(EVENT_RECONNECT, "", hasNewState)
        }

        /**
         * Only the first error message and the first disconnect reason are kept. A connecting
         * audio state counts as the start of a reconnect.
         */
        fun onAudioStateChanged(
            state: RtcPeerState,
            e: RtcPeerException? = null
        ) {
            audioState = state
            error = error ?: e?.message
            if (!state.isConnected()) {
                disconnectReason = disconnectReason ?: RECONNECT_REASON_AUDIO_DISCONNECT
                failedConnections.add(PARAM_AUDIO)
            }

            if (state == RtcPeerState.CONNECTING) {
                markReconnectStarted()
            }
        }

        /**
         * Any state other than STARTED counts as a failure. STARTING or RECONNECTING marks the
         * start of a reconnect.
         */
        fun onJanusStateChanged(state: ConnectionState) {
            janusState = state
            if (state != ConnectionState.STARTED) {
                disconnectReason = disconnectReason ?: RECONNECT_REASON_JANUS_DISCONNECT
                failedConnections.add(PARAM_JANUS)
            }

            if (state == ConnectionState.STARTING || state == ConnectionState.RECONNECTING) {
                markReconnectStarted()
            }
        }

        /**
         * A switch is judged against the network at the window's start, so going from WIFI to
         * CELLULAR sets networkSwitched.
         */
        fun onNetworkTypeChanged(networkType: NetworkType) {
            currentNetworkType = networkType
            if (networkType == NetworkType.NONE) {
                networkDisconnected = true
            }
            if (networkType != initialNetworkType) {
                networkSwitched = true
            }
        }

        /**
         * Same rules as onJanusStateChanged, applied to the node connection.
         */
        fun onNodeStateChanged(state: ConnectionState) {
            nodeState = state
            if (state != ConnectionState.STARTED) {
                disconnectReason = disconnectReason ?: RECONNECT_REASON_NODE_DISCONNECT
                failedConnections.add(PARAM_NODE)
            }

            if (state == ConnectionState.STARTING || state == ConnectionState.RECONNECTING) {
                markReconnectStarted()
            }
        }

        /**
         * The first non-null error in the window wins.
         */
        fun setJanusError(error: String?) {
            janusError = janusError ?: error
        }

        fun setNodeError(error: String?) {
            nodeError = nodeError ?: error
        }

        /**
         * Starts the timer and the timed event at most once per window.
         */
        private fun markReconnectStarted() {
            if (!reconnectStarted) {
                reconnectStarted = true
                reconnectStartTime = System.currentTimeMillis()
                AnalyticsLogger.startEvent(EVENT_RECONNECT)
            }
        }
    }

    companion object {
        private const val DEFAULT_CODEC = "vp8"

        private const val ANALYTICS_NETWORK_TYPE = "network_type"
        private const val ANALYTICS_NODE_STATE = "node_state"
        private const val ANALYTICS_JANUS_STATE = "janus_state"

        private const val ANALYTICS_DSCP_ENABLED = "dscp_enabled"
        private const val ANALYTICS_HARDWARE_AEC_ENABLED = "hardware_aec_enabled"
        private const val ANALYTICS_TURN_ENABLED = "turn_enabled"

        private const val EVENT_DOWNLINK_LIMIT_MODE = "Mobile App - Low Bandwidth Mode"
        private const val EVENT_UPLINK_BANDWIDTH_LIMIT_MODE =
            "Mobile App - Up Link Low Bandwidth Mode"
        private const val EVENT_MEETING = "meeting"
        private const val EVENT_CONNECT_AUDIO = "connectWithAudio"
        private const val EVENT_CONNECTED = "Mobile App - Connected to Meeting"
        private const val EVENT_RECONNECT = "reconnectToMeeting"
        private const val EVENT_RECONNECTED = "Mobile App - Reconnected to Meeting"
        private const val EVENT_RECONNECTED_AUDIO = "Mobile App - Meeting audio reconnected"
        private const val EVENT_BELMEVAN_CONNECT = "belmevanConnect"
        private const val EVENT_NODE_CONNECT = "nodeConnect"
        private const val EVENT_JANUS_CONNECT = "janusConnect"
        private const val EVENT_AUDIO_CONNECT = "audioConnect"
        private const val EVENT_VIDEO_PUBLISHER_CONNECT = "videoPublisherConnect"
        private const val EVENT_VIDEO_SUBSCRIBER_CONNECT = "videoSubscriberConnect"
        private const val EVENT_VIDEO_CONTENT_CONNECT = "contentVideoConnect"
        private const val EVENT_STATISTIC = "Mobile App - Meeting Statistic"
        private const val EVENT_FILTER_BLUR = "Mobile App - Meeting Outgoing Video - Filter - Blur Duration"

        private const val PARAM_IS_RETRY = "isRetry"
        private const val PARAM_IS_RECONNECT = "isReconnect"
        private const val PARAM_TYPE = "type"
        private const val PARAM_BATTERY_LEVEL = "battery_level"
        private const val PARAM_BATTERY_LEVEL_DECREASE = "battery_level_decrease"
        private const val PARAM_RECONNECTS_COUNT = "reconnects_count"
        private const val PARAM_MAX_VIDEO_FEED_COUNT = "max_video_feed_count"
        private const val PARAM_MAX_ATTENDEES_COUNT = "max_attendees_count"
        private const val PARAM_CODEC = "codec"
        private const val PARAM_OUTGOING_VIDEO_DURATION = "outgoing_video_duration"
        private const val PARAM_OUTGOING_SCREEN_SHARE_DURATION = "outgoing_screen_share_duration"
        private const val PARAM_SCREEN_SHARE_DURATION = "screen_share_duration"
        private const val PARAM_INCOMING_VIDEO_DURATION = "incoming_video_duration"
        private const val PARAM_MEETING_DURATION = "meeting_duration"

        /**
         * These values also serve as the entries of failedConnections.
         */
        private const val PARAM_JANUS = "janus"
        private const val PARAM_NODE = "node"
        private const val PARAM_AUDIO = "audio"

        private const val PARAM_DURATION = "duration"
        private const val PARAM_LOW_BANDWIDTH_MODE = "low_bandwidth_mode"
        private const val PARAM_UP_LINK_LOW_BANDWIDTH_MODE = "up_link_low_bandwidth_mode"
        private const val PARAM_RESULT = "result"
        private const val PARAM_SUCCESS = "success"
        private const val PARAM_NODE_ERROR = "node_error"
        private const val PARAM_JANUS_ERROR = "janus_error"
        private const val PARAM_NETWORK_TYPE = "network_type"
        private const val PARAM_NETWORK_TYPE_FROM = "network_type_from"
        private const val PARAM_RECONNECT_REASON = "reconnect_reason"
        private const val PARAM_FAILED_CONNECTIONS = "failed_connections"
        private const val PARAM_NODE_SERVER = "node_server"
        private const val PARAM_JANUS_SERVER = "janus_server"
        private const val PARAM_ERROR = "error"

        private const val RECONNECT_REASON_AUDIO_DISCONNECT = "audio_disconnect"
        private const val RECONNECT_REASON_JANUS_DISCONNECT = "janus_disconnect"
        private const val RECONNECT_REASON_NODE_DISCONNECT = "node_disconnect"
        private const val RECONNECT_REASON_NETWORK_DISCONNECT = "network_disconnect"
        private const val RECONNECT_REASON_NETWORK_SWITCH = "network_switch"
    }
}
