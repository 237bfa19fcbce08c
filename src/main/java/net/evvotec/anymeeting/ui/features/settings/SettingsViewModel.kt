/*
 * Backs the settings screen by exposing LiveData derived from the profile interactor's state:
 * name, contact, phone and PIN text, and a dial string. It also exposes error flags from the
 * profile result, the logged-in state, and one-shot events for toasts, copies and navigation.
 * Background work runs in viewModelScope through ScreenLoadedCoroutine and LogoutCoroutine, which
 * reach back into authRepository and profileInteractor, so those stay internal. authRepository is
 * cast to AuthInteractor wherever its auth calls are needed.
 */
package net.evvotec.anymeeting.ui.features.settings

import app.audio.AudioSettingsFormatter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.interactors.AuthInteractor
import domain.interactors.MeetingSettings
import domain.interactors.UpdateInteractor
import combine.CombinedLiveData
import kotlinx.coroutines.launch
import meeting.errors.MeetingError
import heap.android.tracking.ActivityModule
import app.livedata3.Event
import app.livedata3.mapTo
import app.livedata3.setEvent
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import app.meeting.info.MeetingInfo
import app.text2.ResourceText
import app.text2.ResourceText2 as UiText

class SettingsViewModel(
    private val debugSettings: UpdateInteractor,
    internal val authRepository: MeetingSettings,
    internal val profileInteractor: MeetingInfo,
    private val analyticsLogger: AudioSettingsFormatter,
    private val phoneNumberFormatter: ActivityModule
) : ViewModel() {
    /**
     * Counts taps on the version label; every seventh tap toggles the debug setting.
     */
    private var debugTapCount = 0
    private val profile = profileInteractor.stateLiveData

    val navigationAction = MutableLiveData<Int>()

    val toastMessage = MutableLiveData<Event<Int>>()

    val authenticated: LiveData<Boolean> = (authRepository as AuthInteractor).observeLoggedIn()

    val isLoading = MutableLiveData(true)

    val displayName: LiveData<String?> = profile.mapTo(PrimaryValueSelector)

    val contactText: LiveData<String?> = profile.mapTo(SecondaryValueSelector)

    val phoneInfoText: LiveData<String?> = profile.mapTo(ProfileValueMapper)

    /**
     * Falls back from the toll-free to the toll number and then to an empty string, and the PIN to
     * an empty string, so the format arguments are never null.
     */
    val profileContactInfo = profile.mapTo { userInfo ->
        val phone = userInfo?.numberFree ?: userInfo?.numberToll ?: ""
        val pin = userInfo?.presenterPIN ?: ""
        ResourceText(R.string.profile_phone_info, arrayOf<Any>(phone, pin))
    }

    /**
     * Builds a dial string of number, two commas, trimmed PIN and '#'. Example: number 5551234
     * with PIN " 42 " gives "5551234,,42#". A null profile gives null.
     */
    val profileContact = profile.mapTo { userInfo ->
        userInfo?.run {
            (numberFree ?: numberToll) + ",," + presenterPIN?.let { it.trim().toString() } + '#';
        }
    }

    val phoneCopyEvent = MutableLiveData<Event<UiText>>()

    val profileCopyEvent   = MutableLiveData<Event<UiText>>()

    /**
     * The block yields true only when the profile result's error type is NOT_AUTHORIZED, and null
     * for any other type.
     */
    val notAuthorizedResult: CombinedLiveData<Boolean, MeetingError> = CombinedLiveData(arrayOf<LiveData<*>>(profileInteractor.resultLiveData)) {
        if (type == MeetingError.MeetingErrorType.NOT_AUTHORIZED) true else null;
    }

    /**
     * The block yields the no-internet text only for NO_INTERNET errors, and null for any other
     * type.
     */
    val noInternetResult: CombinedLiveData<UiText, MeetingError> = CombinedLiveData(arrayOf<LiveData<*>>(profileInteractor.resultLiveData)) {
        if (type == MeetingError.MeetingErrorType.NO_INTERNET) ResourceText(R.string.error_no_internet) else null;
    }

    val alertMessage = MutableLiveData<Event<AlertMessage>>()

    fun copyProfileInfo() {
        // Formats the current profile snapshot, which may be null, and posts it as a one-shot copy
        // event.
        profileCopyEvent.setEvent(phoneNumberFormatter.format(profile.value))
    }

    fun onVersionTapped() {
        debugTapCount++
        if (debugTapCount % 7 == 0) {
            toastMessage.value = Event(
                if (debugSettings.toggleSetting()) R.string.toast_debug_enabled else R.string.toast_debug_disabled
            )
        }
    }

    fun onScreenLoaded() {
        // The launch is cancelled when viewModelScope is cleared, which also cancels an unfinished
        // refresh.
        viewModelScope.launch(block = ScreenLoadedCoroutine(this))
    }

    fun logout() {
        viewModelScope.launch(block = LogoutCoroutine(this))
    }

    fun copyPhoneNumber() {
        // Uses the same formatted text as copyProfileInfo, but delivers it through phoneCopyEvent.
        phoneCopyEvent.setEvent(phoneNumberFormatter.format(profile.value))
    }
}
