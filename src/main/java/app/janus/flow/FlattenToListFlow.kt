/*
 * Merges a collection of VideoConnectionInfo flows into one flow of lists and emits it into the
 * given collector. CombinedListFlow hands the flows to the coroutines library's internal
 * combineInternal, which the file-level suppression makes reachable. FlowArrayFactory sizes the
 * slot array to the number of flows, and FlattenedListTransform turns each filled array into a
 * list. invoke suspends until the merged flow completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.janus.flow

import app.call.config.VideoConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.internal.combineInternal

class FlattenToListFlow {

    suspend operator fun invoke(
        collector: FlowCollector<List<VideoConnectionInfo>>,
        drivenFlows: Collection<Flow<VideoConnectionInfo>>,
    ) {
        // combineInternal returns without emitting when it is given no flows, so this branch makes
        // collectors still receive one empty list.
        val rootFlow = if (drivenFlows.isEmpty()) flowOf(emptyList())
        else CombinedListFlow(flows = drivenFlows.toList().toTypedArray())

        collector.emitAll(rootFlow)
    }

    class CombinedListFlow(
        private val flows: Array<Flow<VideoConnectionInfo>>,
    ) : Flow<List<VideoConnectionInfo>> {
        override suspend fun collect(collector: FlowCollector<List<VideoConnectionInfo>>) {
            val flowArray = FlowArrayFactory(flows = flows)
            val transform = FlattenedListTransform()
            // Follows combine semantics: nothing is emitted until every flow has produced a value,
            // then each new value re-emits the whole list. For example, with three flows, the
            // first list appears when the last of the three yields its first value.
            collector.combineInternal(
                flows = flows,
                arrayFactory = flowArray,
                transform = transform,
            )
        }

        @Suppress("FunctionName")
        class FlowArrayFactory(
            private val flows: Array<Flow<VideoConnectionInfo>>,
        ) : () -> Array<VideoConnectionInfo?> {
            override fun invoke(): Array<VideoConnectionInfo?> {
                return arrayOfNulls<VideoConnectionInfo?>(flows.size)
            }
        }

        @Suppress("FunctionName")
        class FlattenedListTransform :
            suspend (FlowCollector<List<VideoConnectionInfo>>, Array<VideoConnectionInfo>) -> Unit {
            override suspend fun invoke(
                collector: FlowCollector<List<VideoConnectionInfo>>,
                value: Array<VideoConnectionInfo>,
            ) {
                // List order matches the order of the input flows.
                val collectedList = value.toList()
                collector.emit(collectedList)
            }
        }

    }

}
