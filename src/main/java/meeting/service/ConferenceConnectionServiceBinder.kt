/*
 * Exposes a running meeting through a Binder implementing IBinderConferenceConnection. LiveData
 * getters read straight from injected interactors, while the login and start flows publish a
 * loading meeting code, start ConferenceConnectionService and then join. All interactors are
 * lateinit and filled by the dependency holder during construction, so any method touching them
 * before that injection throws. Joining and quitting are launched in meetingScope and return at
 * once, so callers cannot wait for them to finish.
 */
package meeting.service

import android.content.Context
import android.content.Intent
import android.os.Binder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.join2.JoinRequestState
import app.livedata3.Event
import app.meeting.di.MeetingDependencyHolder
import app.meeting.join.MeetingJoinInteractor
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinData
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import meeting.config.NavigationHandler
import meeting.errors.MeetingError
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService

class ConferenceConnectionServiceBinder(
    private val meetingScope: CoroutineScope
) : Binder(), IBinderConferenceConnection {

    lateinit var meetingConfigInteractor: MeetingViewModel

    init {
        // Runs during construction. When the registration is null, nothing is injected and the
        // first use of any interactor throws UninitializedPropertyAccessException. The lateinit
        // properties declared below have no initializers, so values injected here are not
        // overwritten.
        MeetingDependencyHolder.conferenceBinderRegistration?.inject(binder = this)
    }

    lateinit var meetingInteractor: MeetingStateStore
    lateinit var meetingLoadInteractor: NavigationHandler
    lateinit var meetingJoinInteractor: MeetingJoinInteractor

    override fun hasValidEndToEndEncryptionKey(): LiveData<Boolean> {
        return meetingConfigInteractor.hasValidEndToEndEncryptionKey()
    }

    override fun isEndToEndEncryptionEnabled(): LiveData<Boolean> {
        return meetingConfigInteractor.isEndToEndEncryptionEnabled()
    }

    override fun getCallRatingData(): MutableLiveData<Event<CallRatingData>> {
        return meetingInteractor.callRatingData
    }

    override fun getConferenceState(): LiveData<ConferenceState> {
        return meetingInteractor.conferenceState
    }

    override suspend fun getMeetingInfo(meetingIdentifier: String): MeetingJoinInfo {
        return meetingJoinInteractor.getMeetingInfo(meetingIdentifier)
    }

    override fun getFinishedMeetingCode(): LiveData<String> {
        return meetingInteractor.finishedMeetingCode
    }

    override fun getJoinRequestState(): LiveData<JoinRequestState> {
        return meetingInteractor.joinRequestState
    }

    override fun getLoadingMeetingCode(): LiveData<String?> {
        return meetingLoadInteractor.getLoadingMeetingCode()
    }

    override fun getMeetingErrorEvent(): MutableLiveData<Event<MeetingError>> {
        return meetingInteractor.meetingErrorEvent
    }

    override fun isHost(): Boolean = meetingInteractor.isHost()

    override suspend fun loginMeeting(
        appContext: Context,
        meetingData: MeetingJoinData,
        target: NavigationTarget
    ) {
        // The order is: navigate to target, publish the code, start the service, then log in. A
        // null join info ends the flow without joining, leaving the loading code set.
        observeLoadingMeeting(meetingData.meetingIdentifier, target) {
            appContext.startService(
                Intent(appContext, ConferenceConnectionService::class.java)
            )
            val meetingJoinInfo = meetingJoinInteractor.loginMeeting(meetingData)
            if (meetingJoinInfo != null) {
                joinMeeting(meetingJoinInfo)
            }
        }
    }

    override suspend fun startOrJoinActiveMeeting(
        appContext: Context,
        meetingData: MeetingJoinData?,
        target: NavigationTarget
    ) {
        // A null meetingData publishes an empty code rather than null.
        observeLoadingMeeting(meetingData?.meetingIdentifier.orEmpty(), target) {
            appContext.startService(
                Intent(appContext, ConferenceConnectionService::class.java)
            )
            val meetingJoinInfo = meetingJoinInteractor.startOrJoinActive(meetingData)
            if (meetingJoinInfo != null) {
                joinMeeting(meetingJoinInfo)
            }
        }
    }

    override fun joinMeeting(info: MeetingJoinResult) {
        // Fire and forget: the method returns before addListener runs, and any failure goes to
        // meetingScope rather than to the caller.
        meetingScope.launch {
            meetingInteractor.addListener(info)
        }
    }

    override fun quitMeeting(endMeeting: Boolean) {
        meetingScope.launch {
            meetingInteractor.quitMeeting(endMeeting)
        }
    }

    override fun isSurveyInMeetingShown(): Boolean = meetingInteractor.isSurveyInMeetingShown

    override fun setNavigationTarget(target: NavigationTarget) {
        meetingLoadInteractor.navigate(target)
    }

    // Publishes the loading meeting code while block runs; the code is cleared again if block fails
    private suspend fun <T> observeLoadingMeeting(
        meetingCode: String?,
        target: NavigationTarget,
        block: suspend () -> T
    ): T {
        // navigate and setLoadingCode sit inside the try, so a failure in either also resets the
        // code. CancellationException is an Exception too, so cancelling the caller clears the
        // code, while Errors pass through without clearing it. On success the code is left set.
        try {
            meetingLoadInteractor.navigate(target)
            meetingLoadInteractor.setLoadingCode(meetingCode)

            return block()
        } catch (e: Exception) {
            meetingLoadInteractor.setLoadingCode(null)
            throw e
        }
    }
}
