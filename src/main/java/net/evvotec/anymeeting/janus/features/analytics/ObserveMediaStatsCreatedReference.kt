package net.evvotec.anymeeting.janus.features.analytics

import kotlin.jvm.internal.FunctionReferenceImpl
import n8.MediaStats

/**
 * Bound reference to sendStatsCreatedEvents; arity 3 is the two MediaStats values plus the
 * continuation.
 */
internal class ObserveMediaStatsCreatedReference(obj: Any?) : FunctionReferenceImpl(
    3,
    obj,
    BelmeVanManager::class.java,
    "sendStatsCreatedEvents",
    "sendStatsCreatedEvents(Lnet/evvotec/anymeeting/janus/data/model/analytics/MediaStats;Lnet/evvotec/anymeeting/janus/data/model/analytics/MediaStats;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (MediaStats, MediaStats) -> Any? {

    override suspend fun invoke(p0: MediaStats, p1: MediaStats): Any? {
        // The receiver must be a BelmeVanManager; both stats values are passed in their original
        // order.
        return (receiver as BelmeVanManager).sendStatsCreatedEvents(p0, p1)
    }
}
