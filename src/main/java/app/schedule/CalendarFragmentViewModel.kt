/*
 * A ViewModel for the calendar screen that loads the user's calendar status, profile and events,
 * and turns taps and dialog replies into requests to join or start a meeting. The fragment reads
 * its state and its Event channels through the getters at the end. Each join or start request goes
 * through ConferenceServiceConnectionObserver.runWithService, so it runs against the conference
 * service connection. When a join fails, onMeetingError sends the JoinErrorMapper results to
 * several dialog and alert channels. The user's reply comes back through onDialogAction, keyed by
 * dialog id, and can retry the join stored in pendingMeeting. The three Job fields keep a reload,
 * a sign-up confirmation or a join from starting again while the same kind of work is still
 * running.
 */
package app.schedule

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.RemoteConfigManager
import app.audio.JoinErrorMapper
import app.calendar.CalendarConfirmSignUp
import app.calendar.CalendarException
import app.join2.MeetingJoinException
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.livedata3.switchMapTo
import app.livedata3.wrapEvent
import app.meeting.calendar.MeetingUiMapper
import app.meeting2.MeetingJoinData
import app.text2.ResourceText
import app.text2.ResourceText2
import calendar.interactors.CalendarRepository
import calendar.livedata.CalendarEventsStore
import calendar.livedata.CalendarSearchSource
import calendar.livedata.CalendarSelectionHolder
import combine.CombinedLiveData
import calendar.model.UserCalendarStatus
import config.server.MeetingTypes
import config.server.ServerConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import meeting.errors.MeetingError
import meeting.errors.MeetingError.MeetingErrorType
import meetingdata.ScheduledMeetingData
import meetingdata.UserMeetingInfo
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.ui.viewmodel.StartNewMeetingLambda
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogData
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import user.info.UserInfo

/**
 * errorMapper turns calendar load failures into messages and alerts. profileInteractor makes every
 * account and calendar call. meetingCreator maps join failures to dialog data and prepares
 * MeetingJoinData before a join.
 */
class CalendarFragmentViewModel(
    internal val errorMapper: MeetingUiMapper,
    internal val profileInteractor: CalendarRepository,
    private val meetingCreator: JoinErrorMapper,
) : ViewModel() {

    private val logger = LoggerFactory.createLogger("CalendarFragmentViewModel", "UI")

    /**
     * setMeetingCode writes this with postValue, so the value reaches searchSource and eventsStore
     * on a later main-thread pass, not at once.
     */
    private val meetingCodeInput = MutableLiveData<String>()

    /**
     * reloadData checks isActive on this job and returns early, so taps during a running reload
     * start no second load.
     */
    internal var reloadJob: Job? = null

    private var joinJob: Job? = null

    /**
     * Holds the running sign-up confirmation so that confirmCalendarSignUp ignores repeated calls
     * while one is active.
     */
    private var confirmSignUpJob: Job? = null

    /**
     * The last join attempt. It is set by onJoinScheduledMeeting, by onMeetingError from the
     * failed state, and by a password retry, so a dialog reply can resume the same meeting.
     */
    private var pendingMeeting: MeetingJoinData? = null

    /**
     * readMeetingCode returns the current value of this source. isMeetingCodeValid is true while
     * that value is non-null.
     */
    private val searchSource = CalendarSearchSource(profileInteractor.accountEmailLiveData, meetingCodeInput)
    internal val userInfo = MutableLiveData<UserInfo>()
    private val calendarUserStatus = MutableLiveData<UserCalendarStatus>()

    private val conferenceObserver = ConferenceServiceConnectionObserver()

    /**
     * When the service is disconnected (null), this switches to a fresh empty MutableLiveData, so
     * observers get no value instead of a stale code.
     */
    private val meetingCodeLive = conferenceObserver.service.switchMapTo { service ->
        service?.loadingMeetingCode ?: MutableLiveData()
    }

    private val isMeetingCodeValid: LiveData<Boolean> = searchSource
        .mapTo { it != null }
        .distinctUntilChanged2()

    /**
     * This store is fed the accounts' events by reloadData through setEvents. It also gets the
     * typed code, the profile and the service's meeting code.
     */
    internal val eventsStore = CalendarEventsStore(
        errorMapper,
        meetingCodeInput,
        userInfo,
        meetingCodeLive
    )

    // Emits true for an authorization error; other errors produce no value.
    private val notAuthorized = CombinedLiveData<Boolean, MeetingError>(
        arrayOf(profileInteractor.connectionStatusLiveData)
    ) {
        if (type == MeetingErrorType.NOT_AUTHORIZED) true else null
    }

    internal val alertEvent = MutableLiveData<Event<AlertMessage>>()

    internal val uiMessageEvent = MutableLiveData<Event<ResourceText2>>()

    private val earlyStartEvent = MutableLiveData<Event<Int>>()

    private val toastEvent = MutableLiveData<Event<Int>>()

    /**
     * A null status, or a null sync status, gives false. The match ignores case, so "connected"
     * and "CONNECTED" both give true.
     */
    private val connectedState: LiveData<Boolean> = calendarUserStatus.mapTo {
        it?.externalAccountSyncStatus?.equals("Connected", ignoreCase = true) == true
    }

    private val selection = CalendarSelectionHolder(userInfo, calendarUserStatus)

    /**
     * Both a calendar provider and the remote schedule flag are needed. The flag is read only when
     * a new calendar status is posted, not on its own.
     */
    private val isFeatureEnabled: LiveData<Boolean> =
        calendarUserStatus.mapTo {
            it?.calendarProvider != null && RemoteConfigManager.isScheduleMeetingEnabled()
        }

    private val isRefreshing = MutableLiveData(false)

    private val loadFailed = MutableLiveData(false)

    /**
     * The same switch onto the service's code as meetingCodeLive, with repeated equal values
     * filtered out. getMeetingCodeLive exposes this one.
     */
    private val loadingMeetingCode =
        conferenceObserver.service.switchMapTo {
            it?.loadingMeetingCode ?: MutableLiveData()
        }.distinctUntilChanged2()

    private val joinSecondMeetingEvent = MutableLiveData<Event<Unit>>()

    private val hasLoadingMeeting = meetingCodeLive.mapTo { it == "" }
        .distinctUntilChanged2()

    private val signUpUrlEvent = MutableLiveData<Event<String>>()

    private val joinBundleEvent = MutableLiveData<Event<Bundle>>()

    /**
     * Maps the profile to its email, despite the name. connectCalendar reads this value as the
     * argument for fetchCalendarState.
     */
    private val loadingMeetingCodeLive =
        userInfo.distinctUntilChanged2().mapTo { it?.email }

    private val isBusy = MutableLiveData(false)

    internal val joinCodeEvent = MutableLiveData<Event<String>>()

    private val openAppEvent = MutableLiveData<Event<Boolean>>()

    private val passwordPromptEvent = MutableLiveData<Event<Pair<String?, MeetingJoinData?>>>()

    private val passwordDialogEvent = MutableLiveData<Event<PasswordDialogData>>()

    /**
     * The repository's impersonation LiveData, handed out as it is through getRedirectEvent.
     */
    private val redirectEvent = profileInteractor.impersonationLiveData

    /**
     * The argument must be a MeetingJoinException. Any other exception type throws
     * ClassCastException at the cast below.
     */
    fun onMeetingError(e: Exception) {
        val exception = e as MeetingJoinException

        // Stored before the mapped dialogs are posted, so a later "dialog_meeting_secured" reply
        // can retry this exact join.
        pendingMeeting = exception.state.joinData

        // Each mapper result that concerns this error (non-null) is posted on its own channel; a
        // null result means that observer has nothing to show for it.
        meetingCreator.getPasswordDialogFor(exception.state)?.let { passwordDialogEvent.postEvent(it) }
        meetingCreator.getHostingErrorPair(exception.state)?.let { passwordPromptEvent.postEvent(it) }
        meetingCreator.getLockedLobbyFlag(exception.state)?.let { openAppEvent.postEvent(it) }
        meetingCreator.getNoInternetMessage(exception)?.let { uiMessageEvent.postEvent(it) }

        meetingCreator.toAlertMessage(exception)?.let { alertEvent.postEvent(it) }
        meetingCreator.getNotFoundMessageId(exception)?.let { earlyStartEvent.postEvent(it) }
        meetingCreator.getEmailErrorMessageId(exception)?.let { toastEvent.postEvent(it) }
        // Passes the failed state to notAuthorized, which emits true only when its type is
        // NOT_AUTHORIZED.
        notAuthorized.update(exception.state)
    }

    /**
     * Each id matches an AlertMessage or dialog posted elsewhere in this class. Unknown ids are
     * ignored.
     */
    fun onDialogAction(context: Context, dialogId: String, data: Bundle) {
        when (dialogId) {
            "DIALOG_ALREADY_HOSTING" -> {
                viewModelScope.launch {
                    // Sets impersonation with the code the user is hosting now. If that call
                    // fails, the scheduled meeting is not joined.
                    val success = profileInteractor.setImpersonation(readMeetingCode())
                    if (!success) return@launch

                    // This reads the ScheduledMeetingData that onScheduledMeetingClicked put under
                    // "meeting_data" in the dialog bundle.
                    val meetingdata = data.getSerializable("meeting_data")
                    if (meetingdata is ScheduledMeetingData) {
                        joinMeetingSafely(context, meetingdata)
                    }
                }
            }
            "DIALOG_ANOTHER_MEETING_SOON" -> startMeetingWithCredentials(context, null)
            "dialog_meeting_secured" -> {
                // A missing or blank password shows the password dialog again, with an error text,
                // for the same pending meeting.
                val password = data.getString("ARG_PASSWORD")
                if (password == null || password.isBlank()) {
                    passwordDialogEvent.postEvent(
                        meetingCreator.createPasswordDialogData(
                            R.string.dialog_error_enter_password,
                            pendingMeeting,
                        )
                    )
                } else {
                    // Retry the pending join with the entered password.
                    pendingMeeting = pendingMeeting
                        ?.copy(password = password, isPasswordHash = false)
                        ?.let { joinData ->
                            joinMeetingWithService(context, joinData)
                            // Returning joinData stores the copy with the plain password in
                            // pendingMeeting, so a further failure retries with it. When
                            // pendingMeeting is null, nothing is joined and it stays null.
                            joinData
                        }
                }
            }
            // The dialog for this error uses the enum constant's name as its id, so the comparison
            // is by name.
            MeetingErrorType.JOINING_SECOND_MEETING.name -> {
                joinSecondMeetingEvent.postEvent(Unit)
            }
        }
    }

    fun onJoinLockedDialog(dialogId: String) {
        if (dialogId == "dialog_join_locked") {
            // The dialog is acted on only when the service is connected. With no service, the cast
            // yields null and nothing happens.
            val service = conferenceObserver.service.value as IBinderConferenceConnection?
            service?.quitMeeting(false)
        }
    }

    fun onJoinMeetingClicked() {
        Analytics.logEvent("Mobile App - Calendar - Tap Join meeting")

        val email = userInfo.value?.email
        val userName = userInfo.value?.name

        // Code and password are always null here. Name and email come from the cached profile and
        // are null if it has not loaded yet.
        val bundle = Bundle().apply {
            putString("meeting_code", null)
            putString("name", userName)
            putString("email", email)
            putString("meeting_password", null)
        }
        joinBundleEvent.postEvent(bundle)
    }

    fun onJoinScheduledMeeting(context: Context, data: ScheduledMeetingData) {
        Analytics.logEvent("Mobile App - Calendar - Tap Join scheduled meeting")

        val meetingUrl = data.meetingUrl

        // Without a URL, the meeting is joined by its code. If the code is also missing, the
        // method returns quietly, and a missing name or email becomes "".
        if (meetingUrl == null || meetingUrl.isBlank()) {
            val meetingCode = data.meetingCode ?: return
            val userName = userInfo.value?.name ?: ""
            val email = userInfo.value?.email ?: ""
            val password = data.meetingPassword
            val joinData = MeetingJoinData(meetingCode, userName, email, password)
                .let { meetingCreator.resolveJoinData(it, null) }

            joinMeetingWithService(context, joinData)

            pendingMeeting = joinData
        } else {
            // A URL meeting of the default type is joined in-app, with the URL as its identifier.
            // Any other type posts the URL on signUpUrlEvent for the UI to open instead.
            val isMeeting = data.externalMeetingType == MeetingTypes.defaultType()
            if (isMeeting) {
                val userName = userInfo.value?.name ?: ""
                val email = userInfo.value?.email ?: ""
                val joinData = MeetingJoinData(meetingUrl, userName, email)
                    .let { meetingCreator.resolveJoinData(it, null) }
                joinMeetingWithService(context, joinData)
                pendingMeeting = joinData
            } else {
                signUpUrlEvent.postEvent(meetingUrl)
            }
        }
    }

    /**
     * The analytics label depends on whether a meeting code is already present, not on the
     * meetingCode argument.
     */
    fun startMeeting(context: Context, meetingCode: String?) {
        val meetingNumber = readMeetingCode()
        if (meetingNumber != null) {
            Analytics.logEvent("Mobile App - Calendar - Tap Join meeting")
        } else {
            Analytics.logEvent("Mobile App - Calendar - Tap New meeting")
        }
        // A null code starts a new meeting with no join data. A given code is joined using the
        // profile's name and email.
        if (meetingCode == null) {
            startMeetingWithCredentials(context, null)
        } else {
            // The cached profile is used first, then the repository's calendar settings. If
            // neither is available, nothing is started.
            val settings = userInfo.value ?: profileInteractor.getCalendarSettings()
            if (settings != null) {
                val meetingData = MeetingJoinData(
                    meetingIdentifier = meetingCode,
                    userName = settings.name,
                    email = settings.email
                )
                startMeetingWithCredentials(context, meetingData)
            }
        }
    }

    fun onScheduledMeetingClicked(context: Context, data: ScheduledMeetingData) {
        if (data.isStarted) {
            Analytics.logEvent("Mobile App - Calendar - Tap Join scheduled meeting")
        } else {
            Analytics.logEvent("Mobile App - Calendar - Tap Start scheduled meeting")
        }
        // A meeting that cannot start yet only shows the early-start alert. No analytics path or
        // join follows.
        if (!data.canBeStarted) {
            alertEvent.postEvent(
                AlertMessage(
                    messageId = R.string.home_calendar_dialog_early_start,
                    acceptButtonId = android.R.string.ok
                )
            )
            return
        }
        val currentMeeting = readMeetingCode()
        // For example, hosting "123" while tapping "456" asks for confirmation. Tapping "123"
        // again, or having no current code, goes straight on to the service.
        if (currentMeeting != null && currentMeeting != data.meetingCode) {
            val bundle = Bundle().apply {
                putSerializable("meeting_data", data)
            }
            alertEvent.postEvent(
                AlertMessage(
                    id = "DIALOG_ALREADY_HOSTING",
                    messageId = R.string.home_calendar_already_hosting_msg,
                    titleId = R.string.home_calendar_already_hosting_title,
                    acceptButtonId = R.string.home_calendar_already_hosting_accept_btn,
                    cancelButtonId = android.R.string.cancel,
                    data = bundle
                )
            )
        } else {
            // ScheduledMeetingConnectionCallback gets this ViewModel, the meeting and the context,
            // and runs once the service is available.
            conferenceObserver.runWithService(
                ScheduledMeetingConnectionCallback(
                    this,
                    data,
                    context
                )
            )
        }
    }

    /**
     * The path that onDialogAction takes after the user confirms leaving the meeting they are
     * hosting. It skips the hosting check in onScheduledMeetingClicked.
     */
    private fun joinMeetingSafely(context: Context, data: ScheduledMeetingData) {
        conferenceObserver.runWithService(
            ScheduledMeetingConnectionCallback(
                this,
                data,
                context
            )
        )
    }

    fun reloadData() {
        if (reloadJob?.isActive == true) return

        logger.d("start reload data job")

        // The two child launches run alongside the token refresh and the events load. The outer
        // job stays active until they end, so the guard above covers all of them.
        reloadJob = viewModelScope.launch {
            launch {
                calendarUserStatus.postValue(profileInteractor.getUserCalendarStatus())
            }
            // The profile is fetched only once, while userInfo is empty. Its failure is caught
            // here, so it does not cancel the sibling work.
            launch {
                if (userInfo.value == null) {
                    try {
                        userInfo.postValue(profileInteractor.getCalendarProfile())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            isRefreshing.postValue(true)

            // The token is refreshed before getCalendars is called, so the calendars are requested
            // after the refresh.
            profileInteractor.refreshCalendarToken()
            try {
                // Only a CalendarException is turned into a message and loadFailed = true. On
                // success, an earlier failure flag is cleared.
                eventsStore.setEvents(profileInteractor.getCalendars())
                loadFailed.postValue(false)
            } catch (e: CalendarException) {
                uiMessageEvent.postEvent(errorMapper.errorMessage(e.error))
                loadFailed.postValue(true)
            }
            isRefreshing.postValue(false)
        }
    }

    /**
     * Cancels the join coroutine and also quits the meeting in the service, if one is connected. A
     * join already handed to the service is not left running.
     */
    fun cancelJoin() {
        joinJob?.cancel()
        val service = conferenceObserver.service.value as IBinderConferenceConnection?
        service?.quitMeeting(false)
    }

    fun confirmCalendarSignUp(uri: Uri?) {
        // Repeated calls while a confirmation runs return before busy is set again.
        if (confirmSignUpJob?.isActive == true) return

        isBusy.postValue(true)

        confirmSignUpJob = viewModelScope.launch {
            try {
                if (uri != null) {
                    val state = uri.getQueryParameter("state")
                    // The code is read only when state is present, and linking needs both.
                    // Otherwise the status is simply fetched again.
                    val code = if (state != null) uri.getQueryParameter("code") else null

                    val signUp = if (state != null && code != null) {
                        CalendarConfirmSignUp(state, code)
                    } else {
                        null
                    }
                    if (signUp != null) {
                        profileInteractor.linkCalendarAccount(signUp)
                    }
                }
                // The status is checked even when nothing was linked. A provider being present
                // counts as connected.
                val newStatus = profileInteractor.getUserCalendarStatus()
                if (newStatus?.calendarProvider != null) {
                    // Starts a full reload. It does nothing if a reload is already active.
                    reloadData()
                    uiMessageEvent.postEvent(ResourceText(R.string.toast_calendar_connected))
                } else {
                    uiMessageEvent.postEvent(ResourceText(R.string.error_unknown))
                }
            } catch (e: CalendarException) {
                uiMessageEvent.postEvent(ResourceText(R.string.error_unknown))
            }
            isBusy.postValue(false)
        }
    }

    fun connectCalendar() {
        viewModelScope.launch {
            isBusy.postValue(true)

            try {
                // If an account already exists, the calendar state is fetched by the profile
                // email. Otherwise a sign-up URL is requested and posted for the UI to open.
                val isAccount = profileInteractor.isImpersonateAccountExist()
                if (isAccount) {
                    // If the email is null, no state is fetched and no message is shown.
                    val meetingCode = loadingMeetingCodeLive.value
                    val newState = meetingCode?.let { profileInteractor.fetchCalendarState(it) }
                    if (newState != null) {
                        calendarUserStatus.postValue(newState)
                        if (newState.calendarProvider != null) {
                            uiMessageEvent.postEvent(ResourceText(R.string.toast_calendar_connected))
                        }
                    }
                } else {
                    val loginWithUrl = profileInteractor.getCalendarSignUpUrl()
                    if (loginWithUrl != null) {
                        signUpUrlEvent.postEvent(loginWithUrl)
                    }
                }
            } catch (e: CalendarException) {
                // A missing connection shows a short message. Every other calendar error shows the
                // generic unknown-error alert.
                if (e.error.type == MeetingErrorType.NO_INTERNET) {
                    uiMessageEvent.postValue(ResourceText(R.string.error_no_internet).wrapEvent())
                } else {
                    alertEvent.postEvent(errorMapper.unknownErrorAlert())
                }
            }
            isBusy.postValue(false)
        }
        // Logged right away, before the coroutine above finishes, whatever its result.
        Analytics.logEvent("Mobile App - Calendar - Tap Connect Calendar")
    }

    override fun onCleared() {
        super.onCleared()
        joinJob?.cancel()
    }

    private fun startMeetingWithCredentials(context: Context, meetingJoinData: MeetingJoinData?) {
        // A new meeting skips the check for an organized meeting starting soon.
        conferenceObserver.runWithService(
            StartNewMeetingLambda(
                this,
                false,
                context,
                meetingJoinData
            )
        )
    }

    /**
     * The join is started in the service callback, and only when no other join job is active.
     */
    private fun joinMeetingWithService(context: Context, joinData: MeetingJoinData) {
        conferenceObserver.runWithService { service -> launchIfIdle { joinScheduledMeetingCoroutine(service, context, joinData) } }
    }

    // Only one join job may run at a time.
    internal fun launchIfIdle(block: suspend CoroutineScope.() -> Unit) {
        // A second request while a join is active is dropped and only logged. It is not queued.
        if (joinJob?.isActive == true) {
            logger.d("Start job failed: already active.")
        } else {
            joinJob = viewModelScope.launch(block = block)
        }
    }

    fun setMeetingCode(meetingCode: String) {
        meetingCodeInput.postValue(meetingCode)
    }

    /**
     * This is the value currently held by searchSource. It is null when that source has produced
     * nothing.
     */
    internal fun readMeetingCode(): String? = searchSource.value

    fun getJoinCodeEvent(): MutableLiveData<Event<String>> {
        return joinCodeEvent
    }

    fun getEventsStore(): CalendarEventsStore {
        return eventsStore
    }

    fun getConferenceObserver(): ConferenceServiceConnectionObserver {
        return conferenceObserver
    }

    fun getMeetingCodeEmpty(): LiveData<Boolean> {
        return hasLoadingMeeting
    }

    fun getAlertEvent(): MutableLiveData<Event<AlertMessage>> {
        return alertEvent
    }

    fun getUiMessageEvent(): MutableLiveData<Event<ResourceText2>> {
        return uiMessageEvent
    }

    fun getPasswordPromptEvent(): MutableLiveData<Event<Pair<String?, MeetingJoinData?>>> {
        return passwordPromptEvent
    }

    fun getOpenAppEvent(): MutableLiveData<Event<Boolean>> {
        return openAppEvent
    }

    fun getMeetingCodeLive(): LiveData<String?> {
        return loadingMeetingCode
    }

    fun getBusyState(): MutableLiveData<Boolean> {
        return isBusy
    }

    fun getFeatureEnabled(): LiveData<Boolean> {
        return isFeatureEnabled
    }

    fun getLoadingCode(): LiveData<String?> {
        return loadingMeetingCodeLive
    }

    fun getUserMeetingInfo(
        onSuccess: (UserMeetingInfo) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Both callbacks are invoked on the IO dispatcher, not on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The cached profile is used when present. Otherwise it is fetched, and any
                // failure reaches onError.
                val info = userInfo.value ?: profileInteractor.getCalendarProfile()

                val domain = ServerConfig.domain
                val shortcutUrl = info.shortcutURL
                // The toll-free number is used when it is set. Otherwise the toll number is used,
                // which may also be null.
                val number = info.numberFree ?: info.numberToll
                val pin = info.presenterPIN
                onSuccess(UserMeetingInfo(shortcutUrl, domain, number, pin))
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    fun getSelection(): LiveData<Boolean> {
        return selection
    }

    fun getNotAuthorized(): CombinedLiveData<Boolean, MeetingError> {
        return notAuthorized
    }

    fun getEarlyStartEvent(): MutableLiveData<Event<Int>> {
        return earlyStartEvent
    }

    fun getToastEvent(): MutableLiveData<Event<Int>> {
        return toastEvent
    }

    fun getConnectedState(): LiveData<Boolean> {
        return connectedState
    }

    fun getSearchEnabled(): LiveData<Boolean> {
        return isMeetingCodeValid
    }

    fun getRedirectEvent(): MutableLiveData<Event<Boolean>> {
        return redirectEvent
    }

    fun getLoadFailed(): MutableLiveData<Boolean> {
        return loadFailed
    }

    fun getReloading(): MutableLiveData<Boolean> {
        return isRefreshing
    }

    fun getSignUpUrlEvent(): MutableLiveData<Event<String>> {
        return signUpUrlEvent
    }

    fun getJoinBundleEvent(): MutableLiveData<Event<Bundle>> {
        return joinBundleEvent
    }

    fun getJoinSecondMeetingEvent(): MutableLiveData<Event<Unit>> {
        return joinSecondMeetingEvent
    }

    fun getPasswordDialogEvent(): MutableLiveData<Event<PasswordDialogData>> {
        return passwordDialogEvent
    }
}
