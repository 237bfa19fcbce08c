package app.analytics.meeting

import app.call.media.NodeConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * Gives one flow per node, so each connection's peer info is updated from the same rating state.
 */
internal class NodeInfoFlowMapper(private val manager: MeetingStatsManager) :
  (NodeConnectionInfo) -> Flow<Any?> {
  // Wraps the rating state flow with an updater bound to this node.
  override fun invoke(nodeInfo: NodeConnectionInfo): Flow<Any?> = manager.ratingState.onEach { MeetingStatsPeerInfoUpdater(manager, nodeInfo)(it) }
}
