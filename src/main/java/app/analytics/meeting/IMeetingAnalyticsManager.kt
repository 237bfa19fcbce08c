/*
 * In MeetingAnalyticsManager, observeDesignerFlow yields the battery levels set through
 * setBatteryLevel with nulls left out, and mediaStats yields the ten-second snapshots.
 */
package app.analytics.meeting

import analytics.MediaStats
import kotlinx.coroutines.flow.Flow

/**
 * The meeting analytics manager as the other managers find it in the manager list: the media
 * stats snapshots of the peer connections and the battery level of the device.
 */
interface IMeetingAnalyticsManager {
    val mediaStats: Flow<MediaStats>

    fun observeDesignerFlow(): Flow<Int>
}
