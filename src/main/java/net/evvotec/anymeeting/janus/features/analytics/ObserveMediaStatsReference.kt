/*
 * Bound suspend reference to BelmeVanManager.sendStatsEvents; arity 2 counts the stats argument
 * plus the continuation, as in the JVM signature string.
 */
package net.evvotec.anymeeting.janus.features.analytics

import kotlin.jvm.internal.FunctionReferenceImpl
import n8.MediaStats

internal class ObserveMediaStatsReference(obj: Any?) : FunctionReferenceImpl(
    2,
    obj,
    BelmeVanManager::class.java,
    "sendStatsEvents",
    "sendStatsEvents(Lnet/evvotec/anymeeting/janus/data/model/analytics/MediaStats;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (MediaStats) -> Any? {

    override suspend fun invoke(p0: MediaStats): Any? {
        // Fails with ClassCastException unless it was constructed with a BelmeVanManager.
        return (receiver as BelmeVanManager).sendStatsEvents(p0)
    }
}
