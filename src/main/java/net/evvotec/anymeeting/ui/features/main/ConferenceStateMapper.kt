/*
 * Maps a possibly null connection to its conferenceState LiveData, falling back to a fresh
 * MutableLiveData holding no value when there is no connection.
 */
package net.evvotec.anymeeting.ui.features.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal object ConferenceStateMapper : (IBinderConferenceConnection?) -> LiveData<ConferenceState> {
    override fun invoke(connection: IBinderConferenceConnection?): LiveData<ConferenceState> {
        return connection?.conferenceState ?: MutableLiveData()
    }
}
