package net.evvotec.anymeeting.ui.features.main

import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

/**
 * A missing connection maps to a null state rather than a default one.
 */
internal object ConferenceStateMapper : (IBinderConferenceConnection?) -> ConferenceState? {
    override fun invoke(connection: IBinderConferenceConnection?): ConferenceState? {
        return connection?.conferenceState
    }
}
