package net.evvotec.anymeeting.janus.features.analytics

import d9.NodeEventInitialPayload
import kotlin.jvm.internal.FunctionReferenceImpl
import v9.NodeConnectionInfo

/**
 * Bound reference to BelmeVanManager.updateBelmeVanConfiguration; arity 4 counts the continuation
 * after the payload, connection info and flag.
 */
internal class UpdateBelmeVanConfigurationReference(obj: Any?) : FunctionReferenceImpl(
    4,
    obj,
    BelmeVanManager::class.java,
    "updateBelmeVanConfiguration",
    "updateBelmeVanConfiguration(Lnet/evvotec/anymeeting/janus/data/model/node/event/NodeEventInitialPayload;Lnet/evvotec/anymeeting/janus/data/model/settings/NodeConnectionInfo;ZLkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    0
), suspend (NodeEventInitialPayload, NodeConnectionInfo, Boolean) -> Any? {

    override suspend fun invoke(p0: NodeEventInitialPayload, p1: NodeConnectionInfo, p2: Boolean): Any? {
        // The receiver is the object passed at construction, so it must be a BelmeVanManager or
        // this cast fails.
        return (receiver as BelmeVanManager).updateBelmeVanConfiguration(p0, p1, p2)
    }
}
