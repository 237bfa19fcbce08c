/*
 * Returns true only for non-null loading data whose title is empty; null data yields false.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import meetingloading.MeetingLoadingData

internal object ShowCurrentOrNewMeetingStartingLambda : (MeetingLoadingData?) -> Boolean {
    override fun invoke(data: MeetingLoadingData?): Boolean {
        return data?.title == ""
    }
}
