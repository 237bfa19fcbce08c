package app.analytics3

import analytics.MediaStat
import analytics.MediaStats
import analytics.MediaStats2
import analytics.MediaStatsAudioIn
import analytics.MediaStatsAudioOut
import analytics.MediaStatsVideoIn
import analytics.MediaStatsVideoOut
import app.call.media.NodeConnectionInfo
import app.meeting.session.JsonConfig
import app.util.toJsonObject
import app.util.toPlainMap
import belmevan.BelmeVanCreateStatsEvent
import belmevan.BelmeVanStatsEvent
import belmevan.BelmeVanStatsExtra
import janus.event.NodeEventInitialPayload
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.longOrNull
import app.util.RtcAnalyticsLogger

internal object StatsReporter {
    // Set by [initialize] and read by [createEvents].
    private var clientInfo: BelmeVanStatsExtra.StatsAttendee? = null
    private var sessionInfo: BelmeVanStatsExtra.StatsConfig? = null

    /**
     * String-interning table per stat, keyed by the stat's `peerId`. Once a table exists, the map
     * keys and string array elements of a serialized stats blob are replaced with their index into
     * this list, and the strings a sample added travel as a JSON array under the `strings` key.
     * The table is created by the first sample [serializeStats] sees for a stat.
     */
    private val stringTables = mutableMapOf<String, MutableList<String>>()

    /** Removes every entry of [current] whose value equals the value under the same key in
     * [previous]. Nested maps are compared recursively and removed once empty. */
    private fun removeUnchanged(current: MutableMap<String, Any?>, previous: MutableMap<String, Any?>?) {
        if (previous == null) return
        val iter = current.entries.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            val prev = previous[entry.key]
            // A map with no map under the same key in previous is compared against null, so all
            // its leaves are kept.
            val nested = entry.value.asMap()
            if (nested != null) {
                // Recurse into nested maps; drop if now empty.
                removeUnchanged(nested, prev?.asMap())
                // Runs after the recursion, so a nested map whose values all match is removed from
                // its parent.
                if (nested.isEmpty()) iter.remove()
            } else if (entry.value == prev) {
                // Leaf value equal to the previous one.
                iter.remove()
            }
        }
    }

    // ── Labels ───────────────────────────────────────────────────────────────

    private fun buildLabels(stat: MediaStat): List<String> = listOfNotNull(
        AnalyticsEventFactory.clientKey,
        (stat as? MediaStatsVideoIn)?.let { "C.${it.feedId}" },
        stat.peerId,
    )

    // ── Stat type helpers ────────────────────────────────────────────────────

    private fun trackKind(stat: MediaStat): String = when (stat) {
        is MediaStatsAudioOut -> "audio"
        is MediaStatsVideoOut -> if (stat.screen) "screen" else "video"
        is MediaStatsVideoIn  -> if (stat.screen) "screen-rx" else "video-rx"
        else                  -> "video-rx"
    }

    /**
     * Calls [op] with the iterator and each entry of [map], so [op] may remove the entry.
     */
    private fun forEachEntry(
        map: MutableMap<String, Any?>,
        op: (MutableIterator<MutableMap.MutableEntry<String, Any?>>, MutableMap.MutableEntry<String, Any?>) -> Unit,
    ) {
        val iter = map.entries.iterator()
        while (iter.hasNext()) {
            op(iter, iter.next())
        }
    }

    /** Removes null values and empty nested maps from [map], recursively. */
    private fun removeEmpty(map: MutableMap<String, Any?>) {
        forEachEntry(map) { iter, entry ->
            val nested = entry.value.asMap()
            if (nested != null) {
                removeEmpty(nested)
                if (nested.isEmpty()) iter.remove()
            } else if (entry.value == null) {
                iter.remove()
            }
        }
    }

    /**
     * Serializes a [MediaStats2]'s `statsMap` to a compact JSON string. Once a string table exists
     * for the stat and a previous snapshot is available, values unchanged since that snapshot are
     * dropped and strings are interned into [stringTables]. Each child's timestamp is replaced by
     * its offset in milliseconds from the latest timestamp, which itself is stored under `t`.
     */
    private fun serializeStats(stat: MediaStats2): String? {
        val stringTable = stringTables[stat.peerId]
        val currentTree = stat.report["statsMap"]?.let { it.toPlainMap() as MutableMap<String, Any?> } ?: return null
        // The previous snapshot is parsed only when a table exists, so the first sample for a peer
        // is always sent in full and uninterned.
        val previousTree = stat.previousReport?.let { it["statsMap"] }?.let { if (stringTable != null) it.toPlainMap() as MutableMap<String, Any?> else null }

        // Interning is active only when a table already exists and there is a previous snapshot.
        val interning = previousTree != null && stringTable != null

        // Keep only fields that changed since the previous snapshot.
        if (interning) removeUnchanged(currentTree, previousTree)

        // Flatten each child's nested maps one level, prefixing their keys with the parent key.
        for (entry in currentTree.entries) {
            val child = entry.value.asMap()
            if (child != null) {
                val flattened = LinkedHashMap<String, Any?>()
                forEachEntry(child) { iter, grandchild ->
                    val nested = grandchild.value.asMap()
                    if (nested != null) {
                        iter.remove()
                        // Example: grandchild "codec" holding {"id": 1} becomes "codec_id": 1 on
                        // the child; only one level is flattened.
                        for ((key, value) in nested) flattened["${grandchild.key}_$key"] = value
                    }
                }
                child.putAll(flattened)
            }
        }

        // Find the latest timestamp over all children; a child's timestamp lives under
        // "timestampUs" or else under the first key containing it.
        var latestUs = 0L
        for (entry in currentTree.entries) {
            val child = entry.value.asMap()
            val tsUs = if (child != null) {
                val raw = child["timestampUs"]
                    ?: child.keys.firstOrNull { it.contains("timestampUs") }?.let { child[it] }
                when (raw) {
                    is JsonPrimitive -> raw.longOrNull ?: raw.doubleOrNull?.toLong()
                    is Long -> raw
                    else -> null
                }
            } else null
            // A child with no readable timestamp counts as 0, so latestUs stays 0 only when no
            // child has one.
            latestUs = maxOf(latestUs, tsUs ?: 0L)
        }

        // Replace each child's absolute microsecond timestamp with its millisecond offset from the latest one.
        for (entry in currentTree.entries) {
            val child = entry.value.asMap()
            val tsUs = if (child != null) {
                // The removal repeats the lookup order of the search above, so the same key is
                // removed that was used for latestUs.
                val raw = child.remove("timestampUs")
                    ?: child.keys.firstOrNull { it.contains("timestampUs") }?.let { child.remove(it) }
                when (raw) {
                    is JsonPrimitive -> raw.longOrNull ?: raw.doubleOrNull?.toLong()
                    is Long -> raw
                    else -> null
                }
            } else null
            if (tsUs != null && tsUs != latestUs) {
                // Example: a child at 5_000_000 us with latest 5_250_000 us gets t = -250; a child
                // at the latest timestamp gets no t.
                entry.value.asMap()?.put("t", JsonPrimitive((tsUs - latestUs) / 1000))
            }
        }

        if (interning) {
            // Non-null here because interning requires stringTable != null.
            val table = stringTable!!
            val beforeInterning = table.size
            internStrings(currentTree, table)
            // Ship the strings added by this sample.
            currentTree["strings"] = buildJsonArray {
                // Only the strings added by this sample are sent, so a receiver must keep every
                // earlier list in order to resolve indices.
                for (index in beforeInterning until table.size) add(JsonPrimitive(table[index]))
            }
        }
        removeEmpty(currentTree)
        // Written last, so this top-level t is never dropped as unchanged or interned; example:
        // 5_250_000 us becomes 5250.
        currentTree["t"] = JsonPrimitive(latestUs / 1000)
        // The table is created after this sample is encoded, so interning begins with the next
        // sample; the table is never cleared, so it lives as long as this object.
        if (stringTable == null) stringTables[stat.peerId] = mutableListOf()
        // Compact wire encoding: strip the quotes around simple identifier keys (`"foo":` → `foo:`).
        val json = JsonConfig.lenientJson
        val encoded = json.encodeToString(currentTree.toJsonObject())
        // Removes the quotes from any quoted word followed by a colon, including such text inside
        // string values.
        return Regex("\"(\\w+)\":").replace(encoded, "$1:")
    }

    /**
     * Replaces strings in [node] with their integer index in [table], for compact serialization.
     *   - Every map key is interned and its entry is re-written under the index; nested values
     *     are handled recursively.
     *   - A string element of a collection is replaced by its index (interned if new); null
     *     elements are dropped and other elements are kept as they are.
     */
    @Suppress("UNCHECKED_CAST")
    private fun internStrings(node: Any?, table: MutableList<String>) {
        when (node) {
            is MutableMap<*, *> -> node.asMap()?.let { map ->
                val snapshot = mutableMapOf<String, Any?>()
                val iterator = map.entries.iterator()
                while (iterator.hasNext()) {
                    val entry: MutableMap.MutableEntry<String, Any?> = iterator.next()
                    val key = entry.key
                    if (key !in table) table.add(key)
                    internStrings(entry.value, table)
                    iterator.remove()
                    // The entry is removed before the index key is written, so a new key that
                    // matches an existing one cannot be overwritten while iterating.
                    snapshot[table.indexOf(entry.key).toString()] = entry.value // re-key entry under its index
                }
                // Entries are written back only after iteration ends, because adding them during
                // it would break the iterator.
                snapshot.forEach { (k, v) -> map[k] = v }
            }
            is MutableCollection<*> -> (node as MutableCollection<Any?>).let { list ->
                // Replace string elements with their index; keep the others, drop nulls.
                val leftovers = mutableListOf<Any?>()
                list.iterator().apply {
                    while (this.hasNext()) {
                        val el = this.next()
                        when {
                            el is JsonPrimitive && el.isString -> {
                                val key = el.content
                                if (key !in table) {
                                    table.add(key)
                                }
                                // indexOf finds the first match, which for a string added just now
                                // is the last slot.
                                leftovers.add(JsonPrimitive(table.indexOf(el.content))) // index
                            }
                            el == null -> {}
                            else -> {
                                leftovers.add(el) // kept as is
                            }
                        }
                        // Every element is removed and the kept ones are appended afterwards,
                        // keeping order and dropping nulls.
                        this.remove()
                    }
                }
                leftovers.forEach {
                    list.add(it)
                }
            }
            else -> {} // other values are left as-is
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun Any?.asMap(): MutableMap<String, Any?>? =
        if (this is MutableMap<*, *>) this as MutableMap<String, Any?> else null

    /** Stores the client and session info that [createEvents] sends. */
    fun initialize(
        payload: NodeEventInitialPayload,
        connectionInfo: NodeConnectionInfo,
        sourceTag: String,
        version: String,
    ) {
        clientInfo = BelmeVanStatsExtra.StatsAttendee(
            connectionInfo.attendantLoginInfo.attendantName,
            connectionInfo.attendantLoginInfo.email,
            host = connectionInfo.attendantLoginInfo.attendantType == "host",
        )
        sessionInfo = BelmeVanStatsExtra.StatsConfig(
            payload.iceServers.map {
                BelmeVanStatsExtra.StatIceServers(it.url, username = it.username, credential = it.credential)
            },
            sourceTag,
            version,
        )
    }

    // ── Event builders ───────────────────────────────────────────────────────

    /** Builds a `create:<kind>` event for each [MediaStats2] in [stats] except [MediaStatsAudioIn],
     * once [initialize] has stored the client/session info. */
    fun createEvents(stats: Collection<MediaStat>): List<BelmeVanCreateStatsEvent> {
        val items = stats.filterIsInstance<MediaStats2>().filterNot { it is MediaStatsAudioIn }
        // Stats are dropped without error until initialize has set both clientInfo and
        // sessionInfo.
        return items.mapNotNull { stat ->
            val reason = clientInfo?.let { ci ->
                sessionInfo?.let { si ->
                    JsonConfig.lenientJson.encodeToJsonElement(
                        BelmeVanStatsExtra(
                            attendee = ci,
                            config = si,
                            id = stat.peerId,
                            start = System.currentTimeMillis(),
                            url = "${AnalyticsEventFactory.deviceId}/${AnalyticsEventFactory.sourceTag}",
                        ),
                    )
                }
            }
            reason?.let {
                BelmeVanCreateStatsEvent(
                    session = AnalyticsEventFactory.sessionId,
                    text = "create:${trackKind(stat)}",
                    extra = it,
                    items = buildLabels(stat),
                    env = AnalyticsEventFactory.sourceTag,
                )
            }
        }
    }

    /** Builds one [BelmeVanStatsEvent] per [MediaStats2] in [stats] except [MediaStatsAudioIn];
     * failures are logged and skipped. */
    fun buildStatsEvents(stats: MediaStats): List<BelmeVanStatsEvent> {
        return stats.items.mapNotNull { item ->
            runCatching {
                val stat = item as? MediaStats2
                if (stat != null && stat !is MediaStatsAudioIn) {
                    BelmeVanStatsEvent(
                        session = AnalyticsEventFactory.sessionId,
                        text = "stats:${trackKind(stat)}",
                        extra = serializeStats(stat) ?: return@runCatching null,
                        items = buildLabels(stat),
                        env = AnalyticsEventFactory.sourceTag,
                    )
                } else null
            }.onFailure { RtcAnalyticsLogger.logError("stats event", it) }.getOrNull()
        }
    }
}
