/*
 * Drives a meeting join through the conference service that connectionObserver supplies, and turns
 * join failures into one-shot LiveData events for the navigation fragment. The conference state
 * and the loading flag follow whichever service is currently bound, and fall back to an empty
 * LiveData when none is. joinParams holds the last resolved join data: joinMeeting merges new data
 * into it, dialog actions read or update it, and startJoin uses it. joinJob is the one running
 * login, and it is cancelled by each new start and by leaveMeeting. connecting turns true in
 * joinMeeting and false on leave, on failure, or when there are no params.
 */
package net.evvotec.anymeeting.join.ui.navigation

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinData
import meeting.errors.MeetingError
import app.join2.MeetingJoinException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.livedata3.Event
import app.livedata3.distinctUntilChanged
import app.livedata3.mapToEvent
import app.livedata3.postEvent
import app.livedata3.switchMapTo
import app.audio.JoinErrorMapper
import app.navigation.ClipboardUtils
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogData
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import app.text2.ResourceText2

class JoinNavigationViewModel(
    val connectionObserver: ConferenceServiceConnectionObserver,
    private val repository: JoinErrorMapper,
) : ViewModel() {

    /**
     * connecting is set to false here only on leave, on failure and when params are missing.
     * Nothing in this class resets it after a successful connection.
     */
    internal val connecting = MutableLiveData<Boolean>()
    /**
     * switchMapTo follows the service's own conferenceState each time the bound service changes,
     * and distinctUntilChanged drops repeated states.
     */
    private val conferenceStateData = connectionObserver.service.switchMapTo {
        it?.conferenceState ?: MutableLiveData()
    }.distinctUntilChanged()

    internal var joinParams: MeetingJoinData? = null

    private val loadingMeetingCodeData = connectionObserver.service.switchMapTo {
        it?.loadingMeetingCode ?: MutableLiveData()
    }.distinctUntilChanged()

    /**
     * Each distinct state gives one event, and only CONNECTED maps to true. Moving from CONNECTED
     * to any other state therefore emits false, which the fragment ignores.
     */
    val conferenceConnected = conferenceStateData.mapToEvent {
        it == ConferenceState.CONNECTED
    }
    val lobbyState = LobbyState(connecting, conferenceStateData, loadingMeetingCodeData)
    val joiningSecondMeetingEvent = MutableLiveData<Event<Unit>>()
    val acceptEvent = MutableLiveData<Event<Boolean>>()
    val joinMeetingEvent = MutableLiveData<Event<Pair<String?, MeetingJoinData?>>>()
    val joinErrorEvent = MutableLiveData<Event<Int>>()
    val lobbyEvent = MutableLiveData<Event<Int>>()
    val passwordDialogEvent = MutableLiveData<Event<PasswordDialogData>>()
    val alertEvent = MutableLiveData<Event<AlertMessage>>()
    val errorMessageEvent = MutableLiveData<Event<ResourceText2>>()

    internal var joinJob: Job? = null

    fun leaveMeeting() {
        joinJob?.cancel()
        // The job is cancelled first so a pending login does not go on after quitting. With no
        // bound service, only the cancel and the reset happen.
        val service = connectionObserver.service.value
        service?.quitMeeting(false)
        connecting.postValue(false)
    }

    /**
     * One exception fans out to the error events; each one the mapper has a value for is posted,
     * and observers choose what to act on.
     */
    fun handleJoinError(exception: MeetingJoinException) {
        // The join asked for has failed, so it no longer counts as connecting (LobbyState).
        connecting.postValue(false)
        // Each mapper call returns null when it does not apply, so one exception can post several
        // events. For example, a password-protected state could post only the password dialog.
        repository.getLockedLobbyFlag(exception.state)?.let { acceptEvent.postEvent(it) }
        repository.getPasswordDialogFor(exception.state)?.let { passwordDialogEvent.postEvent(it) }
        repository.toAlertMessage(exception)?.let { alertEvent.postEvent(it) }
        repository.getNoInternetMessage(exception)?.let { errorMessageEvent.postEvent(it) }
        repository.getNotFoundMessageId(exception)?.let { joinErrorEvent.postEvent(it) }
        repository.getEmailErrorMessageId(exception)?.let { lobbyEvent.postEvent(it) }
        repository.getHostingErrorPair(exception.state)?.let { joinMeetingEvent.postEvent(it) }
    }

    fun joinMeeting(context: Context, params: MeetingJoinData?) {
        connecting.postValue(true)
        // Null params keep the stored joinParams. Otherwise the resolver gets both the new and the
        // previous data.
        params?.let { joinParams = repository.resolveJoinData(params, joinParams) }
        connectionObserver.runWithService { service ->
            startJoin(context, service)
        }
    }

    fun onDialogAction(context: Context?, dialogId: String, data: Bundle) {
        context?.run {
            when {
                // Dialog ids from alerts are compared with the error type names, so an alert has
                // to be created with that name as its id to reach this branch.
                dialogId == MeetingError.MeetingErrorType.MCU_MEETING.name -> {
                    if (ClipboardUtils.isOnlineMeetingAppInstalled(this)) {
                        val url = repository.buildJoinUrl(joinParams)
                        ClipboardUtils.openUrl(this, url = url)
                    } else {
                        ClipboardUtils.openPlayStoreListing(
                            this, applicationId = "net.serverdata.onlinemeeting",
                        )
                    }
                }

                dialogId == MeetingError.MeetingErrorType.STARTING_SECOND_MEETING.name -> {
                    // The retry reuses the email and user name from the previous join. If either
                    // is missing, or there is no code, nothing is retried.
                    val meetingCode = data.getString("string_arg")
                    val email = joinParams?.email
                    val userName = joinParams?.userName
                    if (meetingCode != null && email != null && userName != null) {
                        joinMeeting(
                            context = this,
                            params = MeetingJoinData(meetingCode, userName, email),
                        )
                    }
                }

                dialogId == MeetingError.MeetingErrorType.JOINING_SECOND_MEETING.name -> {
                    joiningSecondMeetingEvent.postEvent(Unit)
                }

                dialogId == "dialog_meeting_secured" -> {
                    val password = data.getString("ARG_PASSWORD")
                    // A blank entry does not start a join. It shows the password dialog again with
                    // an error message.
                    if (password.isNullOrBlank()) {
                        passwordDialogEvent.postEvent(
                            repository.createPasswordDialogData(
                                messageId = R.string.dialog_error_enter_password,
                                joinData = joinParams,
                            ),
                        )
                    } else {
                        // Adds the typed (plain) password to the stored params so later retries carry it too.
                        joinParams = joinParams?.copy(password = password, isPasswordHash = false)
                        connectionObserver.runWithService { service ->
                            startJoin(this@run, service)
                        }
                    }
                }
            }
        }
    }

    // Replaces any pending join with a new one using the current join parameters
    private fun startJoin(context: Context, service: IBinderConferenceConnection) {
        // The old job is cancelled before params are checked, so a pending login stops even when
        // this call cannot start a new one.
        joinJob?.cancel()
        val params = joinParams
        if (params == null) {
            connecting.postValue(false)
            return
        }
        // The job runs in viewModelScope, so it is also cancelled when the view model is cleared.
        joinJob = viewModelScope.launch {
            service.loginMeeting(context, params, NavigationTarget.JOIN)
        }
    }
}
