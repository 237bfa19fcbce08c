/*
 * Supplies profile data for the meeting screens. Name, email and avatar are read straight from the
 * cached user session. refreshInfo publishes that cached session to stateLiveData, then fetches
 * fresh user info and publishes it too. If the fetch throws, the cached value stays current and is
 * returned.
 */
package app.meeting.info

import accounts.AccountProvider
import accounts.AuthService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import domain.CalendarApiRepository
import domain.MeetingApiRepository
import app.auth.UserInfo
import app.livedata3.Event
import domain.interactors.MeetingSettings
import meeting.errors.MeetingError

class ProfileInteractor(
    private val authRepository: AuthService,
    private val accountRepository: AccountProvider,
    private val meetingApiRepository: MeetingApiRepository,
    private val calendarApiRepository: CalendarApiRepository,
    meetingSettings: MeetingSettings?
) : MeetingInfo {

    override fun getRoomName(): String? = authRepository.getLastMeetingCode()
    override val resultLiveData = MutableLiveData<Event<MeetingError>>()

    private val unusedLiveData = MutableLiveData<Any>()

    private var userInfoLiveData = MutableLiveData<UserInfo?>()

    override fun getUserAvatar(): String? {
        return authRepository.getCachedUserSession()?.imageURL
    }

    override fun getUserEmail(): String? {
        return authRepository.getCachedUserSession()?.email
    }

    override fun getUserName(): String? {
        return authRepository.getCachedUserSession()?.name
    }

    override val stateLiveData: LiveData<UserInfo?>
        get() = userInfoLiveData

    /**
     * Login state comes from the current account, separately from the cached session the getters
     * read.
     */
    override fun isLoggedIn(): Boolean = accountRepository.getCurrentAccount() != null

    override fun getSessionId(): String? = authRepository.getLastEmail()

    override suspend fun refreshInfo(): UserInfo? {
        val currentUserInfo = authRepository.getCachedUserSession()
        // Posting the cached session first lets observers show something before the fetch;
        // postValue defers delivery, so a quick second post may replace it unseen.
        userInfoLiveData.postValue(currentUserInfo)
        val userInfo = try {
            val userInfo = authRepository.getUserInfo(null)
            userInfoLiveData.postValue(userInfo)
            userInfo
        } catch (e: Exception) {
            e.printStackTrace()
            currentUserInfo
        }
        return userInfo
    }
}
