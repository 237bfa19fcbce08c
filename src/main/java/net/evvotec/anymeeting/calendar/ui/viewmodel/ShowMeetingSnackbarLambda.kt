/*
 * Exposes the connection's loading-meeting LiveData, or a new valueless MutableLiveData when the
 * connection is null, so observers always receive a non-null LiveData.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import meetingloading.MeetingLoadingData

internal object ShowMeetingSnackbarLambda : (IBinderConferenceConnection?) -> LiveData<MeetingLoadingData?> {
    override fun invoke(connection: IBinderConferenceConnection?): LiveData<MeetingLoadingData?> {
        return connection?.loadingMeetingData ?: MutableLiveData<MeetingLoadingData?>()
    }
}
