/*
 * Maps a possibly null connection to its callRatingData; with no connection it returns a new
 * MutableLiveData that holds no value, so observers still get a non-null source.
 */
package net.evvotec.anymeeting.ui.features.main

import androidx.lifecycle.MutableLiveData
import app.livedata3.Event
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal object CallRatingDataMapper : (IBinderConferenceConnection?) -> MutableLiveData<Event<CallRatingData?>> {
    override fun invoke(connection: IBinderConferenceConnection?): MutableLiveData<Event<CallRatingData?>> {
        return connection?.callRatingData ?: MutableLiveData<Event<CallRatingData?>>()
    }
}
