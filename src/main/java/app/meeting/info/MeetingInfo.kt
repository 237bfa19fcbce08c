/*
 * Gives the current session's id and room name, a stream of one-shot meeting errors, and the user
 * info. The user info can be fetched again on demand with the suspending refresh, or observed as
 * LiveData.
 */
package app.meeting.info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.UserInfo
import app.livedata3.Event
import meeting.errors.MeetingError
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider

interface MeetingInfo : IUserInfoProvider {
    fun getSessionId(): String?

    fun getRoomName(): String?

    /**
     * Mutable so producers can post one-shot error events that observers consume once.
     */
    val resultLiveData: MutableLiveData<Event<MeetingError>>

    /**
     * Suspending call that resolves to the refreshed UserInfo.
     */
    suspend fun refreshInfo(): UserInfo?

    val stateLiveData: LiveData<UserInfo?>
}
