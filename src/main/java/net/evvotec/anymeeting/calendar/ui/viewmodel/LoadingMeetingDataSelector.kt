/*
 * Reads the connection's loading-meeting-data value, or null when the connection is null.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal object LoadingMeetingDataSelector : Function1<IBinderConferenceConnection?, Any?> {

    override fun invoke(model: IBinderConferenceConnection?): Any? {
        return model?.loadingMeetingData
    }

}
