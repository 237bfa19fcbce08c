/*
 * Collects call analytics for a meeting. Connection, peer, network, battery and codec callbacks
 * update counters, open timing records and crash-report keys, and start or stop traces. When a
 * peer connection closes, or when logMeetingStatistics runs, its open record becomes a duration in
 * minutes. logMeetingStatistics then sends one statistics event, and createSummary builds a
 * CallRatingData from the same state. startMeeting is meant to run first, because it starts the
 * "meeting" and "connectWithAudio" traces that later code stops. An inner ReconnectTracker is
 * replaced on each connection error or audio recovery. Each new tracker inherits the previous
 * one's states and errors, and the tracker being replaced reports the reconnect attempt once audio
 * has connected.
 */
package analytics

import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import connection.AttendantLoginInfo
import errors.PeerConnectionException
import app.janus.connection.ConnectionState
import kotlin.math.ceil
import kotlin.math.max
import app.call.media.BackgroundEffect
import app.call.media.NetworkType
import app.call.media.WebRtcConfiguration
import app.util.RtcAnalyticsLogger
import java.util.concurrent.ConcurrentHashMap

class ConnectionStats {
    /**
     * Set when the object is constructed, not in startMeeting, so meeting_duration and the
     * "Connected to Meeting" duration are measured from construction.
     */
    private val startTime: Long = System.currentTimeMillis()

    /**
     * One closed segment of outgoing video or screen share: the filter active during it, its
     * length in rounded-up minutes and the battery change over it.
     */
    data class VideoInfo(val type: BackgroundEffect, val time: Int, val batteryDecrease: Int)

    /**
     * Closed segments whose times are summed in logMeetingStatistics; startMeeting clears both
     * lists.
     */
    private val outgoingVideoInfos = ArrayList<VideoInfo>()
    private val screenShareInfos = ArrayList<VideoInfo>()

    /**
     * Reported lowercased in the statistics event; setCodec falls back to this default for null or
     * blank names.
     */
    private var codec: String = "vp8"

    private var videoFilter: BackgroundEffect = BackgroundEffect.NONE

    /**
     * While a publisher record is open, a filter change closes the current segment under the old
     * filter, then reopens it at the current time and battery, so each segment carries exactly one
     * filter. With no publisher open, only the filter is stored. An unchanged filter does nothing.
     */
    fun setVideoFilter(type: BackgroundEffect) {
        if (type != videoFilter) {
            videoPublisherInfo?.let {
                val videoInfo = it.toVideoInfo()
                logBlurDurationEvent(videoInfo)
                outgoingVideoInfos.add(videoInfo)
                videoPublisherInfo = PeerConnectionInfo(battery = battery)
            }
            // Assigned after the segment is closed, so toVideoInfo labels the closed segment with
            // the previous filter.
            videoFilter = type
        }
    }

    /**
     * Assigned from outside this class and copied into every "Reconnected to Meeting" event.
     */
    var nodeServer: String = ""
    var janusServer: String = ""

    /**
     * Stays empty until the first setter call; both modes are copied into reconnect events.
     */
    private var lowBandwidthMode: String = ""
    private var upLinkLowBandwidthMode: String = ""

    /**
     * Logs only on a real change, so repeating the same mode produces a single event.
     */
    fun setLowBandwidthMode(mode: String) {
        if (lowBandwidthMode != mode) {
            lowBandwidthMode = mode
            RtcAnalyticsLogger.logEvent("Mobile App - Low Bandwidth Mode") {
                this["type"] = lowBandwidthMode
            }
        }
    }

    fun setUpLinkLowBandwidthMode(mode: String) {
        if (upLinkLowBandwidthMode != mode) {
            upLinkLowBandwidthMode = mode
            RtcAnalyticsLogger.logEvent("Mobile App - Up Link Low Bandwidth Mode") {
                this["type"] = upLinkLowBandwidthMode
            }
        }
    }

    /**
     * Only BLUR segments produce an event; other effects are still stored by the callers. A
     * segment is skipped when no time has elapsed, because any positive elapsed time rounds up to
     * at least one minute.
     */
    private fun logBlurDurationEvent(videoInfo: VideoInfo) {
        val eventName = when (videoInfo.type) {
            BackgroundEffect.BLUR -> "Mobile App - Meeting Outgoing Video - Filter - Blur Duration"
            else -> null
        }
        if (eventName != null && videoInfo.time > 0) {
            RtcAnalyticsLogger.logEvent(eventName) {
                putInt("duration", videoInfo.time)
                putInt("battery_level", videoInfo.batteryDecrease)
            }
        }
    }

    /**
     * startTime and battery resolve to the PeerConnectionInfo receiver, not to the class fields.
     * So time is minutes since that peer opened, and the battery value is the current reading
     * minus the reading taken then. videoFilter is the class field.
     */
    private fun PeerConnectionInfo.toVideoInfo(): VideoInfo =
        VideoInfo(videoFilter, minutesSince(startTime), batteryDecrease(battery))

    /**
     * Closes the still-open outgoing video and screen-share segments and adds the minutes of open
     * incoming streams. It then logs the totals together with the meeting-wide maxima and
     * counters, and stops the "meeting" trace.
     */
    fun logMeetingStatistics() {
        RtcAnalyticsLogger.stopTrace("meeting")
        videoPublisherInfo?.let {
            val videoInfo = it.toVideoInfo()
            logBlurDurationEvent(videoInfo)
            outgoingVideoInfos.add(videoInfo)
        }

        screenSharePublisherInfo?.let {
            screenShareInfos.add(it.toVideoInfo())
        }

        // Adds the open incoming screen share's minutes, or 0 when none is open.
        screenShareDuration += contentSubscriberInfo?.let { minutesSince(it.startTime) } ?: 0

        // Each still-connected incoming stream adds its own minutes; for example, streams open 3
        // and 5 minutes add 8.
        incomingVideoDuration +=
            subscriberInfos.values.fold(0L) { acc, t ->
                acc + minutesSince(t.startTime)
            }

        RtcAnalyticsLogger.logEvent("Mobile App - Meeting Statistic") {
            // Uses the first accepted battery reading as the baseline; the result is 0 when no
            // reading ever arrived.
            putInt("battery_level_decrease", batteryDecrease(initialBattery))
            putInt("reconnects_count", reconnectCount)
            putInt("max_video_feed_count", maxVideoFeedCount)
            putInt("max_attendees_count", maxAttendees)
            this["codec"] = codec

            // Segments are rounded up one by one, so three 10-second segments sum to 3, not 1.
            putInt(
                "outgoing_video_duration",
                outgoingVideoInfos.fold(0) { acc, t -> acc + t.time },
            )

            putInt(
                "outgoing_screen_share_duration",
                screenShareInfos.fold(0) { acc, t -> acc + t.time },
            )

            putLong("screen_share_duration", screenShareDuration)
            putLong("incoming_video_duration", incomingVideoDuration)

            putInt("meeting_duration", minutesSince(startTime))
        }
    }

    // Connection stats
    private var maxAttendees: Int = 0
        set(value) {
            // Keeps a running maximum: setting 5 and then 3 leaves 5.
            field = max(value, field)
        }

    /**
     * Latest positive battery reading; null until setBattery accepts one.
     */
    private var battery: Int? = null

    private var networkType: NetworkType? = null

    /**
     * null, and any type other than WIFI or CELLULAR, are reported as "offline".
     */
    private fun networkTypeName(status: NetworkType?) = status?.let {
        when (status) {
            NetworkType.WIFI -> "wifi"
            NetworkType.CELLULAR -> "cellular"
            else -> "offline"
        }
    } ?: "offline"

    /**
     * The tracker hears every call, even an unchanged type, so it can record the last network. The
     * crash key is rewritten only on a change.
     */
    fun setNetworkType(networkType: NetworkType) {
        reconnectTracker?.onNetworkType(networkType)
        if (networkType != this.networkType) {
            this.networkType = networkType
            RtcAnalyticsLogger.setCustomKey("network_type", networkTypeName(networkType))
        }
    }

    // Call stats
    private var initialBattery: Int? = null
    /**
     * Incremented only when a tracker is replaced after audio has connected at least once.
     */
    private var reconnectCount: Int = 0
    /**
     * Becomes true at the first audio connection; nothing in this class sets it back to false.
     */
    private var audioConnected: Boolean = false

    private var maxVideoFeedCount: Int = 0
        set(value) {
            field = max(value, field)
        }

    /**
     * null until the first error; each startReconnectTracking call swaps in a new instance.
     */
    private var reconnectTracker: ReconnectTracker? = null

    /**
     * Builds a new tracker that copies the states, and unless wasReconnected the errors, of the
     * old one. If audio ever connected, the old tracker first reports its attempt: success when
     * called after audio recovered (true), failure when called for a fresh error (false).
     */
    private fun startReconnectTracking(wasReconnected: Boolean) {
        reconnectTracker =
            ReconnectTracker(networkType, wasReconnected, reconnectTracker?.also {
                if (audioConnected) {
                    reconnectCount++
                    it.logReconnected(wasReconnected)
                }
            })
    }

    /**
     * Audio decides meeting connectivity. Its first connection logs "Connected to Meeting" with
     * the seconds since construction, and ERROR starts a new reconnect episode. The next connected
     * state closes that episode as successful.
     */
    private fun onAudioConnectionStateChanged(newState: RtcPeerState, reason: PeerConnectionException? = null) {
        RtcAnalyticsLogger.logError("AudioPeer new state: $newState", null)
        logPeerConnectionResult(newState, "audioConnect", "")
        // The current tracker is updated before any replacement, so the new tracker inherits the
        // latest audio state.
        reconnectTracker?.onAudioState(newState, reason)
        if (newState.isConnected) {
            // True only after an audio ERROR, so the successful reconnect is reported once per
            // failure.
            if (reconnectPending) {
                reconnectPending = false
                startReconnectTracking(true)
            }
            if (!audioConnected) {
                RtcAnalyticsLogger.logEvent("Mobile App - Connected to Meeting") {
                    putLong("duration", elapsedSeconds(startTime))
                }
                RtcAnalyticsLogger.stopTrace("connectWithAudio")
                audioConnected = true
            }
        } else if (newState == RtcPeerState.ERROR) {
            // The flag is set before replacing the tracker. A second ERROR before recovery reports
            // the previous tracker as failed, and the new one counts as a retry if the previous
            // one was reconnecting.
            reconnectPending = true
            startReconnectTracking(false)
        }
    }

    private var reconnectPending: Boolean = false
    /**
     * Both are stored by startMeeting and read only by createSummary.
     */
    private var callStatistics: AttendantLoginInfo? = null
    private var meetingId: String? = null

    fun updateMaxAttendees(newValue: Int) {
        maxAttendees = newValue
    }

    fun setReconnectReason(value: String?) {
        reconnectTracker?.setJanusError(value)
    }

    fun setNodeReconnectReason(value: String?) {
        reconnectTracker?.setNodeError(value)
    }

    /**
     * Non-positive readings are ignored. The first accepted value becomes the meeting baseline,
     * and every value becomes the current reading used by batteryDecrease.
     */
    fun setBattery(newValue: Int) {
        if (newValue <= 0) return

        if (initialBattery == null) {
            initialBattery = newValue
        }

        battery = newValue
    }

    fun setCodec(name: String?) {
        // Null or blank gives "vp8"; anything else is lowercased, for example "H264" becomes
        // "h264".
        codec = (if (name.isNullOrBlank()) "vp8" else name).lowercase()
    }

    // Connections stats
    private data class PeerConnectionInfo(val startTime: Long = System.currentTimeMillis(), val battery: Int? = null)

    private var videoPublisherInfo: PeerConnectionInfo? = null
    private var contentSubscriberInfo: PeerConnectionInfo? = null

    /**
     * Keyed by stream id; an entry lives from the stream's first connected state until its first
     * later non-connected state.
     */
    private val subscriberInfos: ConcurrentHashMap<Int, PeerConnectionInfo> = ConcurrentHashMap()

    private var screenSharePublisherInfo: PeerConnectionInfo? = null

    private var videoPublisherActive: Boolean = false
    private var contentSubscriberActive: Boolean = false

    private var screenShareDuration: Long = 0
    private var incomingVideoDuration: Long = 0

    /**
     * Current reading minus the given earlier reading; for example, 65 now and 80 earlier gives
     * -15. Returns 0 if either value is null.
     */
    private fun batteryDecrease(itemBattery: Int?) =
        if (battery != null && itemBattery != null) {
            battery!! - itemBattery
        } else {
            0
        }

    // Started minutes are counted as whole minutes
    private fun minutesSince(value: Long): Int {
        val durationMillis = System.currentTimeMillis() - value

        return ceil(durationMillis / 60000.0).toInt()
    }

    /**
     * Integer division truncates, so 1,999 ms counts as 1 second.
     */
    private fun elapsedSeconds(value: Long): Long {
        return (System.currentTimeMillis() - value) / 1000
    }

    // Listeners
    fun onJanusState(state: ConnectionState) {
        RtcAnalyticsLogger.setCustomKey("janus_state", state.name)
        logConnectionResult(state, "janusConnect")
        reconnectTracker?.onJanusState(state)
        if (state == ConnectionState.ERROR) {
            startReconnectTracking(false)
        }
    }

    fun onNodeState(state: ConnectionState) {
        RtcAnalyticsLogger.setCustomKey("node_state", state.name)
        logConnectionResult(state, "nodeConnect")
        reconnectTracker?.onNodeState(state)
        if (state == ConnectionState.ERROR) {
            startReconnectTracking(false)
        }
    }

    /**
     * Only traced; this connection takes no part in reconnect tracking.
     */
    fun onBelmevanState(state: ConnectionState) {
        logConnectionResult(state, "belmevanConnect")
    }

    /**
     * Routes each peer type to its handler; only audio feeds the reconnect logic.
     */
    fun onPeerConnectionState(info: PeerInfo) {
        when (info.type) {
            PeerInfo.Type.AUDIO -> onAudioConnectionStateChanged(info.state)
            PeerInfo.Type.VIDEO_IN -> onVideoSubscriberConnectionStateChanged(info.state, info.id)
            PeerInfo.Type.SCREENSHARE_IN -> onContentSubscriberConnectionStateChanged(info.state, info.id)
            PeerInfo.Type.VIDEO_OUT -> onVideoPublisherConnectionStateChanged(info.state)
            PeerInfo.Type.SCREENSHARE_OUT -> onScreenSharePublisherConnectionStateChanged(info.state)
        }
    }

    /**
     * Maps a trace key to whether its last finished attempt succeeded. A missing key means no
     * attempt has finished yet, which drives the isReconnect attribute.
     */
    private val peerStates = mutableMapOf<String, Boolean>()

    /**
     * Connecting states start the trace, and ERROR or STARTED stop it with a result. The first
     * STARTED reports isReconnect "false", and any later finish reports "true". Other states are
     * ignored.
     */
    private fun logConnectionResult(result: ConnectionState, key: String) {
        when {
            result.isConnecting -> {
                RtcAnalyticsLogger.startTrace(key, "")
            }
            result == ConnectionState.ERROR -> {
                RtcAnalyticsLogger.stopTrace(
                    key,
                    attr = mapOf("result" to "failed", "isReconnect" to (peerStates[key] != null).toString())
                )
                peerStates[key] = false
            }
            result == ConnectionState.STARTED -> {
                RtcAnalyticsLogger.stopTrace(
                    key,
                    attr = mapOf("result" to "succeeded", "isReconnect" to (peerStates[key] != null).toString())
                )
                peerStates[key] = true
            }
            else -> { }
        }
    }

    /**
     * Incoming screen share: a connected state opens a record when none is open; otherwise the
     * open record's minutes are added and the record is cleared.
     */
    private fun onContentSubscriberConnectionStateChanged(newState: RtcPeerState, streamId: Int) {
        RtcAnalyticsLogger.logError("VideoSubscriberContentPeer new state: $newState", null)
        logPeerConnectionResult(newState, "contentVideoConnect", streamId.toString())
        when {
            newState.isConnected && contentSubscriberInfo == null -> {
                contentSubscriberInfo = PeerConnectionInfo(battery = battery)
                // Counts the open incoming video streams plus this one; for example, 2 streams
                // give 3.
                maxVideoFeedCount = max(maxVideoFeedCount, subscriberInfos.size + 1)
                contentSubscriberActive = true
            }
            else -> {
                contentSubscriberInfo?.let {
                    screenShareDuration += minutesSince(it.startTime)
                }
                contentSubscriberInfo = null
            }
        }
    }

    private fun onVideoSubscriberConnectionStateChanged(newState: RtcPeerState, streamId: Int) {
        RtcAnalyticsLogger.logError("VideoSubscriberPeer new state: $newState", null)
        logPeerConnectionResult(newState, "videoSubscriberConnect", streamId.toString())
        when {
            newState.isConnected -> {
                // putIfAbsent keeps the original start time when the same stream reports connected
                // again.
                subscriberInfos.putIfAbsent(streamId, PeerConnectionInfo(battery = battery))
                // Open incoming streams plus 1 while incoming screen share is open.
                maxVideoFeedCount = max(maxVideoFeedCount, subscriberInfos.size + (if (contentSubscriberInfo != null) 1 else 0))
            }
            else -> {
                // remove returns null for unknown or already closed ids, so each stream's minutes
                // are added once.
                subscriberInfos.remove(streamId)?.let {
                    incomingVideoDuration += minutesSince(it.startTime)
                }
            }
        }
    }

    /**
     * Outgoing video opens one segment on connection; otherwise the open segment is closed, passed
     * to the blur event and stored.
     */
    private fun onVideoPublisherConnectionStateChanged(newState: RtcPeerState) {
        RtcAnalyticsLogger.logError("VideoPublisherPeer new state: $newState", null)
        logPeerConnectionResult(newState, "videoPublisherConnect", "")
        when {
            newState.isConnected && videoPublisherInfo == null -> {
                videoPublisherInfo = PeerConnectionInfo(battery = battery)
                // Stays true for createSummary even after publishing stops.
                videoPublisherActive = true
            }
            else -> {
                videoPublisherInfo?.let {
                    val videoInfo = it.toVideoInfo()
                    logBlurDurationEvent(videoInfo)
                    outgoingVideoInfos.add(videoInfo)
                }
                videoPublisherInfo = null
            }
        }
    }

    /**
     * The id separates traces of parallel peers of the same kind, such as different incoming
     * stream ids.
     */
    private fun logPeerConnectionResult(state: RtcPeerState, key: String, id: String) {
        when {
            state.isConnecting -> {
                RtcAnalyticsLogger.startTrace(key, id)
            }
            state.isConnected -> {
                RtcAnalyticsLogger.stopTraceWithResult(key, id, true)
            }
            state == RtcPeerState.ERROR -> {
                RtcAnalyticsLogger.stopTraceWithResult(key, id, false)
            }
            else -> { }
        }
    }

    /**
     * Like the video publisher, but with no trace; closed segments go to screenShareInfos.
     */
    private fun onScreenSharePublisherConnectionStateChanged(newState: RtcPeerState) {
        RtcAnalyticsLogger.logError("ScreenSharePublisherPeer new state: $newState", null)
        when {
            newState.isConnected && screenSharePublisherInfo == null -> {
                screenSharePublisherInfo = PeerConnectionInfo(battery = battery)
            }
            else -> {
                screenSharePublisherInfo?.let {
                    screenShareInfos.add(it.toVideoInfo())
                }
                screenSharePublisherInfo = null
            }
        }
    }

    // Public methods
    fun startMeeting(configuration: WebRtcConfiguration?, callStatistics: AttendantLoginInfo?, meetingId: String?) {
        // With no configuration, DSCP and hardware AEC are reported as enabled and TURN as
        // disabled.
        RtcAnalyticsLogger.setCustomKey("dscp_enabled", configuration?.enableDSCP ?: true)
        RtcAnalyticsLogger.setCustomKey("hardware_aec_enabled", configuration?.enableHardwareAEC ?: true)
        RtcAnalyticsLogger.setCustomKey("turn_enabled", configuration?.iceTransportsRelay ?: false)
        // "meeting" is stopped in logMeetingStatistics, and "connectWithAudio" at the first audio
        // connection.
        RtcAnalyticsLogger.startTrace("meeting", "")
        RtcAnalyticsLogger.startTrace("connectWithAudio", "")
        // Only these three collections are reset; counters, maxima, durations, open peer records
        // and the tracker keep their values.
        peerStates.clear()
        outgoingVideoInfos.clear()
        screenShareInfos.clear()
        this.callStatistics = callStatistics
        this.meetingId = meetingId
    }

    /**
     * Read from the current state at call time; attendantId falls back to 0 without login info.
     */
    fun createSummary() = CallRatingData(
        wasConnected = audioConnected,
        meetingCode = meetingId,
        attendantId = callStatistics?.attendantId ?: 0L,
        email = callStatistics?.email,
        name = callStatistics?.attendantName,
        role = callStatistics?.attendantType,
        usedOutgoingVideo = videoPublisherActive,
        usedScreenShare = contentSubscriberActive,
        maxIncomingVideoCount = maxVideoFeedCount,
    )

    /**
     * Inner class, so it can read the outer server names, bandwidth modes and helpers. Its
     * constructor inherits connection states from the tracker it replaces.
     */
    private inner class ReconnectTracker(networkType: NetworkType?, wasReconnected: Boolean, tracker: ReconnectTracker?) {
        // The network at creation; any later different type sets networkSwitched.
        private val initialNetworkType: NetworkType? = networkType
        private var lastNetworkType: NetworkType? = null

        // A retry means the previous tracker had started reconnecting and this one was created for
        // a new failure, not after a recovery.
        private val isRetry: Boolean = !wasReconnected && tracker?.reconnecting == true
        // Evaluated once, from the previous tracker's getter, when this tracker is created.
        private val previousReason: String? = tracker?.reconnectReason
        private var reconnecting: Boolean = false
        private var reconnectStartTime: Long? = null
        private var disconnectReason: String? = null

        // No network, or NONE, at creation already counts as a network disconnect.
        private var networkDisconnected: Boolean = networkType == null || networkType == NetworkType.NONE
        private var networkSwitched: Boolean = false

        // The first tracker assumes every part is disconnected, so all three start in
        // disconnectedParts.
        private var nodeState: ConnectionState = tracker?.nodeState ?: ConnectionState.DISCONNECTED
        private var janusState: ConnectionState = tracker?.janusState ?: ConnectionState.DISCONNECTED
        private var audioState: RtcPeerState = tracker?.audioState ?: RtcPeerState.DISCONNECTED

        // Errors carry across failed attempts and are dropped after a successful reconnect.
        private var nodeError: String? = if (wasReconnected) null else tracker?.nodeError
        private var janusError: String? = if (wasReconnected) null else tracker?.janusError
        private var audioError: String? = if (wasReconnected) null else tracker?.audioError

        // Names of the parts seen down during this tracker's life; they decide which events
        // logReconnected sends.
        private val disconnectedParts = mutableSetOf<String>()

        init {
            // Parts that are not up when tracking starts count as disconnected
            if (nodeState != ConnectionState.STARTED) {
                disconnectedParts.add("node")
            }
            if (janusState != ConnectionState.STARTED) {
                disconnectedParts.add("janus")
            }
            if (!audioState.isConnected) {
                disconnectedParts.add("audio")
            }
        }

        // Priority: network loss, then network switch, then the inherited reason on a retry, then
        // this tracker's first disconnect reason.
        val reconnectReason: String?
            get() {
                return when {
                    networkDisconnected -> "network_disconnect"
                    networkSwitched -> "network_switch"
                    isRetry && previousReason != null -> previousReason
                    else -> disconnectReason
                }
            }

        // Only the first connecting state starts the trace and fixes the start time.
        private fun startReconnectTimer() {
            if (!reconnecting) {
                reconnecting = true
                reconnectStartTime = System.currentTimeMillis()
                RtcAnalyticsLogger.startTrace("reconnectToMeeting", "")
            }
        }

        // Does nothing unless the timer started. The audio event fires when audio was down, and
        // the general event fires when node or janus was down; only the general branch stops the
        // trace.
        fun logReconnected(success: Boolean) {
            if (reconnecting) {
                val startTime = reconnectStartTime

                if (disconnectedParts.contains("audio")) {
                    RtcAnalyticsLogger.logEvent("Mobile App - Meeting audio reconnected") {
                        putLong("duration", if (startTime != null) elapsedSeconds(startTime) else 0L)

                        putInt("isRetry", if (isRetry) 1 else 0)

                        putString("error", audioError)

                        putInt("success", if (success) 1 else 0)
                    }
                }

                // For example, {"audio"} sends only the audio event, and {"node", "audio"} sends
                // both.
                if (disconnectedParts.any { it != "audio" }) {
                    RtcAnalyticsLogger.logEvent("Mobile App - Reconnected to Meeting") {
                        putLong("duration", if (startTime != null) elapsedSeconds(startTime) else 0L)

                        this["network_type_from"] = networkTypeName(initialNetworkType)
                        this["network_type"] = networkTypeName(lastNetworkType)

                        putInt("isRetry", if (isRetry) 1 else 0)

                        putString("reconnect_reason", reconnectReason)

                        // The set keeps insertion order, and joinToString separates names with ",
                        // ".
                        this["failed_connections"] = disconnectedParts.toList()
                            .joinToString()

                        this["janus_server"] = janusServer

                        this["node_server"] = nodeServer

                        putString("node_error", nodeError)
                        putString("janus_error", janusError)

                        this["low_bandwidth_mode"] = lowBandwidthMode
                        this["up_link_low_bandwidth_mode"] = upLinkLowBandwidthMode

                        putInt("success", if (success) 1 else 0)
                    }
                    RtcAnalyticsLogger.stopTraceWithResult("reconnectToMeeting", "", success)
                }
            }
        }

        fun onAudioState(newState: RtcPeerState, reason: PeerConnectionException?) {
            audioState = newState
            // Keeps the first non-null reason.
            audioError = audioError ?: reason?.message
            if (!newState.isConnected) {
                disconnectedParts.add("audio")

                // Only the first part to go down sets the reason.
                disconnectReason = disconnectReason ?: "audio_disconnect"
            }
            // Only CONNECTING starts the timer; other non-connected states just mark audio as
            // down.
            if (newState == RtcPeerState.CONNECTING) {
                startReconnectTimer()
            }
        }

        fun onJanusState(newState: ConnectionState) {
            janusState = newState
            if (newState != ConnectionState.STARTED) {
                disconnectedParts.add("janus")

                disconnectReason = disconnectReason ?: "janus_disconnect"
            }
            // Both STARTING and RECONNECTING count as a reconnect start.
            if (newState == ConnectionState.STARTING || newState == ConnectionState.RECONNECTING) {
                startReconnectTimer()
            }
        }

        // NONE marks a disconnect for the rest of this tracker's life. Any type that differs from
        // the initial one, NONE included, marks a switch.
        fun onNetworkType(newNetworkType: NetworkType) {
            lastNetworkType = newNetworkType
            if (newNetworkType == NetworkType.NONE) {
                networkDisconnected = true
            }
            if (newNetworkType != initialNetworkType) {
                networkSwitched = true
            }
        }

        fun onNodeState(newState: ConnectionState) {
            nodeState = newState
            if (newState != ConnectionState.STARTED) {
                disconnectedParts.add("node")

                disconnectReason = disconnectReason ?: "node_disconnect"
            }
            if (newState == ConnectionState.STARTING || newState == ConnectionState.RECONNECTING) {
                startReconnectTimer()
            }
        }

        fun setJanusError(value: String?) {
            // Keeps the first non-null error.
            janusError = janusError ?: value
        }

        fun setNodeError(value: String?) {
            this.nodeError = this.nodeError ?: value
        }
    }
}
