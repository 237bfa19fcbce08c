/*
 * Maps nullable connection stats into debug overlay data and posts it, keeping the live data's
 * current isEnabled flag.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.livedata

import n8.ConnectionStats

import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper

import uc.DebugOverlayLiveData

import vc.DebugOverlayData

internal fun postConferenceData(
    conferenceDataLiveData: DebugOverlayLiveData,
    conferenceDataMapper: ConferenceDataMapper,
    conferenceData: ConnectionStats?
) {
    conferenceDataLiveData.postValue(
        DebugOverlayData(
            true,
            conferenceDataLiveData.isEnabled,
            conferenceDataMapper.transformMediaStatsData(conferenceData)
        )
    )
}
