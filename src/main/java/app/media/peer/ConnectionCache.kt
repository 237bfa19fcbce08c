package app.media.peer

import app.analytics3.StatsMapper
import app.call.media.E2eeState
import app.call.media.VideoRestriction
import app.janus.peer.ConfigurationSubscriberConnection
import app.janus.peer.Marker
import app.janus.peer.PeerConnectionSubscriber
import app.meeting.session.JsonConfig
import attendee.Content
import attendee.ContentInfo
import attendee.ContentState
import attendee.ContentStatus
import attendee.ContentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.util.concurrent.ConcurrentHashMap

internal class ConnectionCache(
    private val factory: RtcConnectionFactory
): ObjectCache<PeerConnectionSubscriber>() {

    /**
     * Reuses a cached subscriber whose configuration equals config, and creates one only if none
     * matches.
     */
    fun getOrCreateConnection(
        config: ConfigurationSubscriberConnection
    ): PeerConnectionSubscriber =
        getOrCreate(
            predicate = { conn ->
                conn.getConfiguration() == config
            },
            factory = {
                factory.createPeerConnection(config)
            }
        )
            .also {
                // The config is written back even on a cache hit, so the stored instance holds
                // this exact object, not just an equal one.
                it.setConfiguration(config)
            }

    /**
     * Removes every cached subscriber whose configuration equals config; nothing happens if none
     * matches.
     */
    fun evictConnection(config: ConfigurationSubscriberConnection) {
        removeIf { conn ->
            conn.getConfiguration() == config
        }
    }

    /** The e2ee state each kept subscriber was made under (its peer carries that state's key). */
    private val e2eeStates = ConcurrentHashMap<PeerConnectionSubscriber, E2eeState>()

    /** The shared content of each owner (attendee id as text), from the content events. */
    private val contents = mutableMapOf<String, Content>()

    private var videoRestriction = VideoRestriction.NONE

    /**
     * The camera subscribers of ids (an attendee's camera feed id is its attendee id); until free
     * switch (the audio bridge) is connected there are none. Kept subscribers not asked for, or made under another e2ee state,
     * are disconnected and dropped.
     */
    fun update(ids: List<Long>, e2ee: E2eeState, freeSwitch: Boolean): List<PeerConnectionSubscriber> {
        val configs = if (!freeSwitch) emptyList() else ids.map { ConfigurationSubscriberConnection(it, it, null) }
        drop { it.getConfiguration() !in configs || e2eeStates[it] != e2ee }
        return configs.map { config -> getOrCreateConnection(config).also { e2eeStates[it] = e2ee } }
    }

    /** Disconnects and drops the subscribers of attendees not in ids. */
    fun retainOnly(ids: List<Long>) {
        drop { it.attendeeId !in ids }
    }

    /**
     * The subscriber of attendee id's shared content: the feed id and type come from the content
     * events (a screen share when none arrived). A kept subscriber of the attendee with another
     * feed or e2ee state is replaced.
     */
    fun subscriberFor(id: Long, e2ee: E2eeState): PeerConnectionSubscriber {
        val content = synchronized(contents) { contents[id.toString()] }
        val type = content?.type ?: ContentType.SCREENSHARE_PRIMARY
        val config = ConfigurationSubscriberConnection(id, content?.contentId ?: StatsMapper.adjustTimestamp(id, type), type)
        drop { it.attendeeId == id && (it.getConfiguration() != config || e2eeStates[it] != e2ee) }
        return getOrCreateConnection(config).also {
            e2eeStates[it] = e2ee
            it.setVideoEnabled(!videoRestriction.forbidVideos())
        }
    }

    /** A down-link limit that forbids video turns the kept subscribers' video off, and back on after. */
    fun setVideoRestriction(mode: VideoRestriction) {
        videoRestriction = mode
        kept().forEach { it.setVideoEnabled(!mode.forbidVideos()) }
    }

    /** When free switch (the audio bridge) drops, every kept subscriber is dropped. */
    fun setFreeSwitchEnabled(enabled: Boolean) {
        if (!enabled) drop { true }
    }

    /** The content an event tells of, as kept here; ownId marks the current user's own share. */
    fun onShareInitiating(event: String, ownId: Long?): Content? =
        decode<ContentInfo>(event)?.let { StatsMapper.toPeerStatus(it, ownId) }?.also(::put)

    fun onShareStatus(event: String, ownId: Long?): Content? =
        decode<ContentStatus>(event)?.let { StatsMapper.toStatus(it, ownId) }?.also(::put)

    /** True when the event reports its content running. */
    fun isPlaying(event: String): Boolean =
        decode<ContentStatus>(event)?.let { StatsMapper.toStatus(it, null).status == ContentState.RUNNING } ?: false

    fun onSharePlaying(event: String, ownId: Long?) = onShareStatus(event, ownId)

    /** The owner's content is gone: it is returned as stopped. */
    fun onShareStopped(event: String): Content? {
        val owner = decode<JsonObject>(event)?.get("ownerID") as? JsonPrimitive ?: return null
        return synchronized(contents) { contents.remove(owner.content) }?.copy(status = ContentState.STOPPED)
    }

    /**
     * A "restart-video-play" message from an attendee whose content is received here restarts
     * that subscriber (as VideoInManager does for the camera subscribers); other messages are
     * ignored.
     */
    suspend fun onAttendeeMessage(message: String) {
        val json = decode<JsonObject>(message) ?: return
        if ((json["type"] as? JsonPrimitive)?.content != "restart-video-play") return
        val attendeeId = (json["fromAttendeeId"] as? JsonPrimitive)?.longOrNull ?: return
        kept().filter { it.attendeeId == attendeeId }.forEach { it.sendCommand(Marker.RestartPublish) }
    }

    private fun put(content: Content) {
        synchronized(contents) { contents[content.ownerId] = content }
    }

    private inline fun <reified T> decode(text: String): T? =
        runCatching { JsonConfig.lenientJson.decodeFromString<T>(text) }.getOrNull()

    private fun kept(): List<PeerConnectionSubscriber> = snapshot()

    private fun drop(predicate: (PeerConnectionSubscriber) -> Boolean) {
        removeMatching(predicate).forEach {
            e2eeStates.remove(it)
            it.disconnect()
        }
    }
}
