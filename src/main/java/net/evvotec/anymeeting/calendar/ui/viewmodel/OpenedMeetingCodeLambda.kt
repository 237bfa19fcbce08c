/*
 * Maps a conference connection to its opened meeting code, giving null when the connection itself
 * is null.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal object OpenedMeetingCodeLambda : (IBinderConferenceConnection?) -> String? {
    override fun invoke(connection: IBinderConferenceConnection?): String? {
        return connection?.openedMeetingCode
    }
}
