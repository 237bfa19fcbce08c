/*
 * Combines a collection of per-connection flows into one flow of lists, re-emitting the latest
 * value of every connection whenever any of them changes.
 */
package screenshare

import app.call.config.VideoConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal object ScreenShareListFlatten {
    suspend fun FlowCollector<List<VideoConnectionInfo>>.flatten(
        list: Collection<Flow<VideoConnectionInfo>>,

        ) {

        // An empty input emits one empty list, so downstream still receives a value.
        emitAll(
            if (list.isEmpty()) flowOf(emptyList()) else ScreenShareListFlow(
                list.toTypedArray()
            )
        )
    }

    class ScreenShareListFlow(private val flows: Array<Flow<VideoConnectionInfo>>) :
        Flow<List<VideoConnectionInfo>> {
        override suspend fun collect(collector: FlowCollector<List<VideoConnectionInfo>>) {

            // No list is emitted until every flow has produced a value; after that, with flows A
            // and B, an update from A gives [a2, b1].
            combine(*flows) {
                it.toList()
            }.collect {
                collector.emit(it)
            }
        }
    }
}
