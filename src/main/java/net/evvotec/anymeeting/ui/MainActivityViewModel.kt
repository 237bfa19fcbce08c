/*
 * Holds the main activity's UI state by deriving meeting, call-rating and navigation streams from
 * the service that connectionObserver exposes, and by turning launch intents and activity results
 * into one-shot events. Navigation commands are posted to navigationEvents but reach observers
 * only through navigationEvent, which stays empty until the privacy policy has been accepted,
 * either as persisted at construction or through onPrivacyPolicyResult. The update flow and the
 * privacy result can both set updateCompleted.
 */
package net.evvotec.anymeeting.ui

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import androidx.activity.result.ActivityResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import app.livedata3.Event
import interactors.AppSettingsInteractor
import interactors.IAuthInteractor
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import meetingstate.activeConferenceStates
import navigation.HomeNavigator
import navigation.NavigationCommand
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.livedata.switchMap2
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.data.model.RemoteConfig
import net.evvotec.anymeeting.meeting.domain.model.conference.ConferenceState
import net.evvotec.anymeeting.meeting.ui.features.pager.model.MeetingTabDirection
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import parser.MainIntentParser

class MainActivityViewModel(
    private val appSettings: AppSettingsInteractor,
    private val authInteractor: IAuthInteractor,
    private val intentParser: MainIntentParser
) : ViewModel() {

    private val logger = LoggerFactory.createLogger("MainActivityViewModel", "UI")

    val connectionObserver = ConferenceServiceConnectionObserver()

    /**
     * When the connected service is not an IBinderConferenceConnection, the lambda yields null
     * instead of a conference state source.
     */
    private val meetingState = connectionObserver.service
        .switchMap2 { (it as? IBinderConferenceConnection)?.conferenceState }

    /**
     * The cast at the end is needed because map2 is not declared to return a MutableLiveData; a
     * service of another type falls back to a fresh, empty MutableLiveData.
     */
    val callRatingData: MutableLiveData<Event<CallRatingData>> = connectionObserver.service
        .switchMap2 {
            (it as? IBinderConferenceConnection)?.callRatingData
                ?: MutableLiveData<Event<CallRatingData>>()
        }
        .map2 { data ->
            // The rating request is dropped unless it is the user's survey turn and the locale is English
            data?.consumeIf {
                // The flag is read from the service's current value each time an event arrives,
                // not from the service seen when the source was switched.
                val isSurveyShown =
                    (connectionObserver.service.value as? IBinderConferenceConnection)?.isSurveyInMeetingShown == true
                val callCount = appSettings.getCallCount()
                val surveyFrequency = RemoteConfig.surveyFrequency
                // The surveyFrequency > 0 check also keeps % from dividing by zero; with a
                // frequency of 5, call counts 5 and 10 give remainder 0 so this clause is false,
                // while count 7 makes it true.
                isSurveyShown
                        || (surveyFrequency > 0 && callCount % surveyFrequency != 0)
                        || !Locale.getDefault().language.startsWith("en")
            }
            data
        } as MutableLiveData<Event<CallRatingData>>

    /**
     * meetingActive and meetingFinished test the same set, so they are always opposite for any
     * non-null state.
     */
    val meetingActive = meetingState
        .map2 { state ->
            activeConferenceStates().contains(state)
        }

    val meetingErrorOrLoading = meetingState
        .map2 { state ->
            state == ConferenceState.ERROR
                    || state == ConferenceState.CONNECTING
        }

    val meetingFinished = meetingState
        .map2 { state ->
            !activeConferenceStates().contains(state)
        }

    /**
     * Set to true by a cancelled update flow or by privacy result code 222; nothing here resets it
     * to false.
     */
    val updateCompleted = MutableLiveData(false)

    val loggedInEvent = MutableLiveData<Event<Boolean>>()

    private val navigationEvents = MutableLiveData<Event<NavigationCommand>>()
    private val privacyAccepted = MutableLiveData(appSettings.isPrivacyPolicyAccepted())

    /**
     * Until privacyAccepted turns true, observers see an empty LiveData, so navigation commands
     * posted before acceptance wait in navigationEvents.
     */
    val navigationEvent = privacyAccepted.switchMap2 { isAccepted ->
        if (isAccepted) navigationEvents else MutableLiveData<Event<NavigationCommand>>()
    }

    val uriEvent = MutableLiveData<Event<String>>()
    val phoneNumberEvent = MutableLiveData<Event<String>>()

    val messageResIdEvent = MutableLiveData<Event<Int>>()

    /**
     * The login state and notice flags are read once here, so later changes to these settings do
     * not reach this navigator.
     */
    val homeNavigator = HomeNavigator(
        authInteractor.loggedInState(),
        appSettings.isPopupNoticeEnabled(),
        appSettings.isUpdateNoticeOnStartEnabled(),
        intentParser
    )

    /**
     * Each call, including each retry, creates a new update manager and queries the update info
     * again.
     */
    fun checkAppUpdateAvailable(activity: Activity, retry: Int) {
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        appUpdateManager.appUpdateInfo
            .J { info ->
                logger.d("App Update check: $info, retry=$retry")
                // Runs in viewModelScope, so the check and any prompt are dropped once the
                // ViewModel is cleared.
                viewModelScope.launch {
                    val isUpdateAvailable = isUpdateAvailable(info)
                    if (isUpdateAvailable) {
                        viewModelScope.launch(Dispatchers.Main) {
                            try {
                                appUpdateManager.b(info, activity)
                            } catch (e: IntentSender.SendIntentException) {
                                logger.e("App update failed, retry #$retry", e)
                                // Starting from retry 0, failures lead to calls with retry 1, 2
                                // and 3; a failure at retry 3 stops the retries.
                                if (retry < 3) {
                                    checkAppUpdateAvailable(activity, retry + 1)
                                }
                            }
                        }
                    }
                }
            }.H { logger.d("App Update check failed", it) }
    }

    /**
     * The info checks must pass first; the stored setting then decides whether a prompt may be
     * shown.
     */
    private suspend fun isUpdateAvailable(info: AppUpdateInfo): Boolean {
        return if (info.b() == 2 && info.a()) {
            appSettings.isUpdatePromptAllowed()
        } else {
            false
        }
    }

    /**
     * Without saved state, JOIN, HOME, PHONE and target-less intents are handled; a MEETING target
     * is handled even when state is being restored.
     */
    fun handleNavigationIntent(hasSavedInstanceState: Boolean, intent: Intent?) {
        val intentResult = intentParser.parse(intent)

        // When the activity is recreated, a non-meeting intent was already handled on first
        // launch, so it is skipped.
        if (!hasSavedInstanceState && intentResult?.target != NavigationTarget.MEETING) {
            if (intentResult?.target == NavigationTarget.JOIN) {
                postEvent(navigationEvents, NavigationCommand(R.id.joinFragment, intentResult.args))
            } else if (intentResult?.target == NavigationTarget.HOME) {
                postEvent(
                    navigationEvents,
                    NavigationCommand(
                        if (authInteractor.isLoggedIn()) R.id.nav_home else R.id.loginFlow,
                        intentResult.args,
                        listOf(R.id.nav_home, R.id.homeFragment, R.id.startFragment)
                    )
                )
            } else if (intentResult?.target == NavigationTarget.PHONE) {
                // A PHONE intent without a phone_number string posts nothing.
                intentResult.args.getString("phone_number")?.also {
                    postEvent(phoneNumberEvent, it)
                }
            } else if (intentResult?.target == null && intent != null) {
                // Only an intent that the parser could not map to a target forwards its data URI;
                // a null intent does nothing.
                intent.data?.also {
                    postEvent(uriEvent, it.toString())
                }
            }
        } else if (intentResult?.target == NavigationTarget.MEETING) {
            // This compares with the enum ordinal, so reordering MeetingTabDirection changes which
            // tab logs this event.
            if (intentResult.args.getInt("target_meeting_tab") == MeetingTabDirection.CHAT.ordinal) {
                Analytics.logEvent("Mobile App - Meeting Chat - Open Chat from Background Notification")
            }
            postEvent(navigationEvents, NavigationCommand(R.id.meetingFragment, intentResult.args))
        }
    }

    fun onAppUpdateResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logger.d("App Update attempt result: $requestCode $resultCode $data")
        // 108 is the request code of the update flow
        if (requestCode == 108 && resultCode == Activity.RESULT_CANCELED) {
            // Other result codes, or any result for another request code, leave updateCompleted
            // unchanged.
            updateCompleted.postValue(true)
        }
    }

    fun onPrivacyPolicyResult(result: ActivityResult?) {
        // Code 222 marks the update step done without recording privacy acceptance.
        if (result?.resultCode == 222) {
            updateCompleted.postValue(true)
        } else if (result?.resultCode == Activity.RESULT_OK) {
            Analytics.logEvent("Mobile App - Privacy Policy - Tap Accept and Continue")
            appSettings.acceptPrivacyPolicy()
            // Setting this flag switches navigationEvent to the real command stream.
            privacyAccepted.postValue(true)
        }
    }

    fun checkLoginState() {
        // This reads the persisted setting, not privacyAccepted, so the event is posted only while
        // acceptance is not stored.
        if (!appSettings.isPrivacyPolicyAccepted()) {
            postEvent(loggedInEvent, authInteractor.isLoggedIn())
        }
    }

    fun logout() {
        viewModelScope.launch {
            authInteractor.logout()
            // The logout command is posted only after authInteractor.logout() has returned, and it
            // stays gated by privacy acceptance like every other navigation command.
            postEvent(
                navigationEvents,
                NavigationCommand(R.id.action_global_logout)
            )
        }
    }

    /**
     * Does nothing when no conference binder connection is present.
     */
    fun leaveMeeting() {
        (connectionObserver.service.value as? IBinderConferenceConnection)?.quitMeeting(false)
    }
}
