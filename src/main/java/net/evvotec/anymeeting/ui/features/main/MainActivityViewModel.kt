/*
 * Exposes the main activity's app-update, privacy, login and intent-navigation state as LiveData
 * for the activity to observe. Meeting state comes from conferenceObserver's service and is turned
 * into meeting flags and call rating events. The update path runs checkForAppUpdate, which may
 * call startUpdateFlow; the activity must pass the flow's result to onAppUpdateResult, which only
 * reacts to REQUEST_CODE_UPDATE. onPrivacyResult feeds privacyAccepted, which drives
 * navigationEvents, while handleNavigationIntent turns a parsed intent into navigation, phone or
 * deep link events.
 */
package net.evvotec.anymeeting.ui.features.main

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import androidx.activity.result.ActivityResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.livedata3.Event
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.livedata3.switchMapTo
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import domain.interactors.MeetingSettings
import domain.interactors.UpdateInteractor
import kotlinx.coroutines.launch
import launcher.NavigationData
import launcher.ShortcutsLiveData
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import shortcuts.ShortcutLinkProvider

class MainActivityViewModel(
    internal val settings: UpdateInteractor,
    private val sessionState: MeetingSettings,
    private val intentParser: ShortcutLinkProvider,
) : ViewModel() {
    internal val logger = LoggerFactory.createLogger("MainActivityViewModel", "UI")

    val conferenceObserver: ConferenceServiceConnectionObserver = ConferenceServiceConnectionObserver()

    /**
     * Re-derived whenever the bound conference service changes; the three meeting flags below all
     * map from this one source.
     */
    private val conferenceState = conferenceObserver.service.switchMapTo(ConferenceStateMapper)


    /**
     * RatingPromptRegistrar receives this view model, and the mapped result is cast so it can be
     * used as a MutableLiveData.
     */
    val callRatingData: MutableLiveData<Event<CallRatingData?>> =
        CallRatingDataMapper
            .let(conferenceObserver.service::switchMapTo)
            .mapTo(RatingPromptRegistrar(this)) as MutableLiveData<Event<CallRatingData?>>

    val isInMeeting = conferenceState.mapTo(ActiveStateFilter)

    val isMeetingMinimized = conferenceState.mapTo(ErrorOrConnectingFilter)

    val isMeetingFinished = conferenceState.mapTo(InactiveStateFilter)

    val updateCompleted = MutableLiveData(false)

    val loginRequired = MutableLiveData<Event<Boolean>>()

    internal val navigationRequests = MutableLiveData<Event<NavigationData>>()

    /**
     * Starts from settings.hasPendingUpdate() and is set to true only by onPrivacyResult on
     * RESULT_OK; each new value switches navigationEvents to a new source.
     */
    private val privacyAccepted = MutableLiveData(settings.hasPendingUpdate())

    val navigationEvents = privacyAccepted.switchMapTo(ConfirmedLiveDataSwitch(this))

    val deepLinkUrl = MutableLiveData<Event<String>>()

    val phoneNumber = MutableLiveData<Event<String>>()

    val messageResId = MutableLiveData<Event<Int>>()

    /**
     * Combines the logged-in state, release notes and update availability streams with the intent
     * parser.
     */
    internal val navigationHelper =
        ShortcutsLiveData(sessionState.observeLoggedIn(), settings.observeReleaseNotes(), settings.observeUpdateAvailable(), intentParser)

    /**
     * Callers pass 0 for a fresh check; a positive retry skips checkUpdateNeeded and goes straight
     * to the update flow. Failures of the info request are only logged.
     */
    fun checkForAppUpdate(activity: Activity, retry: Int) {
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener(fun(it: AppUpdateInfo) {
                logger.d(
                    "App Update check: ${it}, retry=${retry}"
                )
                // A coroutine is needed because checkUpdateNeeded suspends on
                // settings.checkForUpdate().
                viewModelScope.launch {
                    // Example: retry 0 with an update needed starts the flow with retry 1; retry 2
                    // starts it with retry 3 whatever the update info says.
                    if (retry > 0 || it.checkUpdateNeeded()) {
                        startUpdateFlow(appUpdateManager, it, activity, retry = retry + 1)
                    } else {
                        // No update is needed: the app goes on (true would end it, AppExitObserver).
                        settings.logUpdateNull()
                        updateCompleted.postValue(false)
                    }
                }
            })
            .addOnFailureListener(this::onUpdateCheckFailed)
    }

    /**
     * Starts the immediate update flow for [updateInfo].
     */
    private fun startUpdateFlow(
        appUpdateManager: AppUpdateManager,
        updateInfo: AppUpdateInfo,
        activity: Activity,
        retry: Int = 1
    ) {
        val updateOptions =
            AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).apply {
                // From the fourth retry on (retry above 3) the options explicitly disallow asset
                // pack deletion.
                if (retry > 3) {
                    setAllowAssetPackDeletion(false)
                }
            }.build()
        logger.d("checkForAppUpdate appUpdate info: $updateInfo")
        // clientVersionStalenessDays is null when the staleness is unknown, so -1 is logged in
        // that case.
        settings.logReevaluate(updateInfo.updateVersionStalenessDays() ?: -1)
        // The result returns to the activity under request code 108 and must be forwarded to
        // onAppUpdateResult.
        appUpdateManager.startUpdateFlowForResult(updateInfo, activity, updateOptions, REQUEST_CODE_UPDATE)
    }

    private fun AppUpdateInfo.updateVersionStalenessDays(): Int? {
        return clientVersionStalenessDays()
    }

    suspend fun AppUpdateInfo.checkUpdateNeeded(): Boolean {
        // All three must hold; by short-circuiting, settings.checkForUpdate() is only called when
        // an immediate update is available and allowed.
        return if (updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) &&
            settings.checkForUpdate()
        ) {
            true
        } else false
    }

    fun onUpdateCheckFailed(exception: Exception) {
        logger.d("App Update check failed", exception)
    }

    fun handleNavigationIntent(isPrivacyPolicyAccepted: Boolean, intent: Intent?) {
        val target = intentParser.parse(intent)
        // Once privacy is accepted only MEETING targets are handled here; every other intent is
        // ignored.
        if (!isPrivacyPolicyAccepted || target?.target == NavigationTarget.MEETING) {
            when (target?.target) {
                NavigationTarget.MEETING -> navigationRequests.postEvent(NavigationData(id = R.id.meetingFragment, data = target.args)
                )
                NavigationTarget.JOIN -> {
                    target.args.let {
                        navigationRequests.postEvent(NavigationData(id = R.id.joinFragment, data = it)
                        )
                    }
                }
                NavigationTarget.HOME -> {
                    // A HOME target opens the main content for an active account, otherwise the
                    // login flow.
                    val startDestination =
                        if (sessionState.hasActiveAccount()) R.id.mainContentFragment else R.id.loginFlow
                    // Mutates the parsed args in place; MainContentFragment.consumeArguments reads
                    // the same "nav_graph" key to select the tab.
                    target.args.also {
                        it.putInt("nav_graph", R.navigation.nav_home)
                    }.let {
                        navigationRequests.postEvent(NavigationData(
                                id = startDestination, data = it,
                                popUpTo = listOf(
                                    R.id.mainContentFragment,
                                    R.id.startFragment
                                )
                            )
                        )
                    }
                }
                // No event is posted when the args carry no "phone_number".
                NavigationTarget.PHONE -> target.args
                    .getString("phone_number")
                    ?.let {
                        phoneNumber.postEvent(it)
                    }
                else -> {
                    // A deep link is posted only when the parser found no target and the intent
                    // carries a data URI; other unmatched targets post nothing.
                    if (target?.target == null && intent != null) {
                        intent.data?.toString()?.let {
                            deepLinkUrl.postEvent(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the update step as completed when the update flow was cancelled.
     */
    fun onAppUpdateResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logger.d("App Update attempt result: $requestCode $resultCode $data")
        // Only a cancelled update posts true; success or other result codes change nothing here.
        if (requestCode == REQUEST_CODE_UPDATE && resultCode == Activity.RESULT_CANCELED) {
            updateCompleted.postValue(true)
        }
    }

    fun onPrivacyResult(result: ActivityResult?) {
        when {
            // Result code 222 ends the update step; a null result matches neither branch and does
            // nothing.
            result?.resultCode == 222 ->
                updateCompleted.postValue(true)

            result?.resultCode == Activity.RESULT_OK -> {
                Analytics.logEvent("Mobile App - Privacy Policy - Tap Accept and Continue")
                settings.clearUpdateState()
                // Posting true switches navigationEvents to the confirmed source.
                privacyAccepted.postValue(true)
            }
        }
    }

    fun refreshAuthState() {
        // While an update is pending no login event is posted; otherwise the event carries whether
        // an account is active.
        if (!settings.hasPendingUpdate()) {
            loginRequired.postEvent(sessionState.hasActiveAccount())
        }
    }

    fun logOrientationChange(orientation: Int) {
        // Any orientation other than portrait, including undefined, is logged as landscape.
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT ->
                Analytics.logEvent("Mobile App - Meeting - Rotate to Portrait") {
                    Analytics.run { addAnalyticsVideoCount() }
                }
            else ->
                Analytics.logEvent("Mobile App - Meeting - Rotate to Landscape") {
                    Analytics.run { addAnalyticsVideoCount() }
                }
        }
    }

    fun leaveMeeting() {
        // Does nothing when no conference service is bound.
        conferenceObserver.service.value?.quitMeeting(false)
    }

    companion object {
        private const val REQUEST_CODE_UPDATE = 108
    }
}
