/*
 * Backs the home screen. At creation it refreshes user info and passes the email to analytics. It
 * also exposes the conference connection's finished meeting code, the scheduling gate, handling of
 * the MCU meeting dialog, and logout, whose completion is reported as a navigation id.
 */
package net.evvotec.anymeeting.ui.features.home

import app.analytics.AnalyticsUtils
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.RemoteConfigManager
import meeting.errors.MeetingError
import domain.interactors.MeetingSettings
import domain.interactors.UpdateInteractor
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.livedata3.switchMapTo
import app.meeting.info.MeetingInfo
import app.navigation.ClipboardUtils
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import app.resources.RegexPatterns
import app.flow.showTextToast

class HomeViewModel @Inject constructor(
    private val interactor: MeetingInfo,
    private val featureConfig: UpdateInteractor,
    private val authRepository: MeetingSettings
) : ViewModel() {
    val conferenceObserver = ConferenceServiceConnectionObserver()
    val navigationAction = MutableLiveData<Int>()

    /**
     * Follows whichever service connection is current. With no connection it switches to an empty
     * MutableLiveData, so observers get no value instead of an old code.
     */
    val finishedMeetingCode: LiveData<String?> =
        conferenceObserver.service.switchMapTo { connection -> connection?.finishedMeetingCode ?: MutableLiveData() }

    init {
        viewModelScope.launch {
            val info = interactor.refreshInfo()
            // Missing info yields an empty email, which is still matched, identified and stored.
            val email = info?.email ?: ""
            AnalyticsUtils.setIntermediaUser(RegexPatterns.corporateEmailPattern.matcher(email).matches())
            // Reset comes before identify, so identify applies to a fresh identity.
            AnalyticsUtils.resetIdentity()
            AnalyticsUtils.identify(email)
            AnalyticsUtils.setUserEmail(email)
        }
    }

    fun onDialogPositiveButton(context: Context?, id: String) {
        // Only the MCU_MEETING dialog id with a non-null context acts; other ids are ignored.
        if (id == MeetingError.MeetingErrorType.MCU_MEETING.name && context != null) {
            if (ClipboardUtils.isOnlineMeetingAppInstalled(context)) {
                val appLaunchIntent: Intent? =
                    context.packageManager.getLaunchIntentForPackage("net.serverdata.onlinemeeting")
                        ?.also { intent ->
                            ClipboardUtils.startActivitySafely(context, intent)
                        }
                // If the app counts as installed but has no launch intent, a toast reports that no
                // activity was found; otherwise the intent has already been started.
                if (appLaunchIntent == null) {
                    showTextToast(context, context.getString(R.string.no_activity_found))
                }
            } else {
                // When the app is not installed, its store listing is opened instead.
                ClipboardUtils.openPlayStoreListing(context, "net.serverdata.onlinemeeting")
            }
        }
    }

    fun isSchedulingAvailable(): Boolean {
        // Both the update feature and the remote schedule flag must be on.
        return featureConfig.isUpdateEnabled() && RemoteConfigManager.isScheduleMeetingEnabled()
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.performLogout()
            // Posted only after performLogout returns, so the fragment navigates to logout once
            // that has finished.
            navigationAction.postValue(R.id.action_global_logout)
        }
    }
}
