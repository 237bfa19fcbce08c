/*
 * Reads the connection's conference state, giving null when the connection itself is null.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal object MeetingsStateSelector : Function1<IBinderConferenceConnection?, Any?> {
    override fun invoke(model: IBinderConferenceConnection?): Any? {
        return model?.conferenceState
    }


}
