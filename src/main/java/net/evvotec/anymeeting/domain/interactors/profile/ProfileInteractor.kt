/*
 * Exposes profile and session data to callers. Login state comes from the account repository. User
 * info is read first from the auth repository's cache, then refreshed from the server, and each
 * result is posted to a LiveData that observers read.
 */
package net.evvotec.anymeeting.domain.interactors.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import l7.ProfileContract

import m7.AuthInteractorContract

import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError

import o7.UserInfo

import p7.CalendarApiRepository
import p7.MeetingApiRepository

import q7.AccountRepository
import q7.AuthRepository

import app.livedata3.Event

class ProfileInteractor(
    private val authRepository: AuthRepository,
    private val accountRepository: AccountRepository,
    private val meetingApiRepository: MeetingApiRepository,
    private val calendarApiRepository: CalendarApiRepository,
    authInteractor: AuthInteractorContract?,
    private val tokenProvider: ITokenProvider
) : ProfileContract {
    /**
     * Nothing in this class posts to this; callers get the mutable instance through getErrors and
     * can post to it themselves.
     */
    private val errors = MutableLiveData<Event<MeetingError>>()
    private val userInfo = MutableLiveData<UserInfo?>()

    override fun isLoggedIn() = accountRepository.getSessionInfo() != null

    /**
     * Posts twice: first the cached value so observers update at once, then the fetched value.
     * postValue can merge both into one update if they arrive before the main thread runs, leaving
     * only the latest.
     */
    override suspend fun loadUserInfo(): UserInfo? {
        var info = authRepository.getCachedUserInfo()
        userInfo.postValue(info)

        // On failure the cached info is returned.
        try {
            val tokenType = tokenProvider.getRefreshedApiToken()?.tokenType
            // A null token, or a type other than this literal, gives false; if the token refresh
            // throws, the fetch is skipped.
            val isFirebird = tokenType == "scope.firebird"
            info = authRepository.fetchUserInfo(null, isFirebird = isFirebird)
            userInfo.postValue(info)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return info
    }

    override fun getAccessToken() = authRepository.getAccessToken()

    override fun getRefreshToken() = authRepository.getRefreshToken()

    override fun getErrors(): MutableLiveData<Event<MeetingError>> = errors

    override fun getUserInfoLiveData(): LiveData<UserInfo?> = userInfo

    /**
     * These three read the cached copy only and never start a fetch.
     */
    override fun getUserName() = authRepository.getCachedUserInfo()?.name

    override fun getUserEmail() = authRepository.getCachedUserInfo()?.email

    override fun getUserAvatar() = authRepository.getCachedUserInfo()?.avatarUrl
}
