/*
 * Backs a meeting details screen, turning a MeetingItem passed in a Bundle into MeetingDetails and
 * then into the LiveData values and one-shot events the screen observes. handleArguments decides
 * whether to load, clear or reload, and loadMeeting fetches in viewModelScope, posting the details
 * twice: first without and then with the repository's meeting identifier. Every derived LiveData
 * is mapped from meetingDetails or viewState, so those two are the only state the screen's content
 * depends on. User info is filled in the background and is only read when a recording link is
 * built.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.CalendarAuthInfo
import comparator.AttendeeComparator
import app.livedata3.Event
import feature.NotesFeatureState
import feature.RecordingFeatureState
import formatter.AttendeeAnalytics
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo
import net.evvotec.anymeeting.calendar.domain.model.conference.HistoryMeeting
import net.evvotec.anymeeting.calendar.domain.model.conference.MeetingItem
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting
import net.evvotec.anymeeting.calendar.ui.model.LoadingStatus
import net.evvotec.anymeeting.calendar.ui.model.MeetingDetails
import net.evvotec.anymeeting.calendar.ui.model.ViewState
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.ui.resources.StringObjectWrapper
import net.evvotec.anymeeting.extensions.ui.resources.StringResourceWrapper
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import repository.AttendeeRepository

class MeetingDetailsViewModel(
    private val repository: AttendeeRepository,
    private val formatter: AttendeeAnalytics
) : ViewModel() {
    /**
     * Holds the running load so a newer load or a cleared item can cancel it before it posts stale
     * details.
     */
    private var loadJob: Job? = null
    /**
     * Last item given to handleArguments; an equal item arriving again does not start another
     * load.
     */
    private var meetingItem: MeetingItem? = null

    private val logger = LoggerFactory.createLogger("MeetingDetailsViewModel", "UI")

    private val userInfo = MutableLiveData<CalendarAuthInfo>()
    private val meetingDetails = MutableLiveData<MeetingDetails?>(null)
    private val viewState = MutableLiveData(ViewState.GONE)

    init {
        // Cached user info first, then the refreshed one; a failed refresh is ignored
        userInfo.postValue(repository.getCachedUserInfo())
        viewModelScope.launch {
            runCatching {
                userInfo.postValue(repository.loadUserInfo())
            }
        }
    }

    val title: LiveData<StringWrapper?> =
        meetingDetails.map2 { it?.title }
    val infoItems: LiveData<List<StringWrapper>> =
        meetingDetails.map2 { formatter.getInfoItems(it) }
    val attendees: LiveData<List<AttendeeInfo>> =
        meetingDetails.map2 { it?.attendees?.toList()?.sortedWith(AttendeeComparator)?.take(MAX_ATTENDEES) ?: emptyList() }

    /**
     * Zero or missing details give null rather than "0", so no count text is shown.
     */
    val attendeesCount: LiveData<String?> =
        meetingDetails.map2 { details ->
            if (details != null && details.attendeesCount > 0)
                details.attendeesCount.toString()
            else null
        }
    val isHistoryMeeting: LiveData<Boolean> =
        meetingDetails.map2 { it?.isHistoryMeeting ?: false }
    val recordingFeatureState = RecordingFeatureState(
        meetingDetails.map2 { it?.recordingVisibilityStatus },
        meetingDetails.map2 { it?.recordingState }
    )
    val notesFeatureState = NotesFeatureState(
        meetingDetails.map2 { it?.notesVisibilityStatus },
        meetingDetails.map2 { it?.notes }
    )
    private val notesVisibility = meetingDetails.map2 { it?.notesVisibilityStatus }
    val hasAttendees: LiveData<Boolean> = attendees.map2 { !it.isNullOrEmpty() }

    /**
     * State to flags: LOADING shows progress and content, FULL_RELOAD shows progress only, ERROR
     * shows error and content, GONE shows none of them.
     */
    val progressVisible: LiveData<Boolean> = viewState.map2 { state -> state == ViewState.LOADING || state == ViewState.FULL_RELOAD }
    val errorVisible: LiveData<Boolean> = viewState.map2 { state -> state == ViewState.ERROR }
    val contentVisible: LiveData<Boolean> = viewState.map2 { state -> state != ViewState.GONE && state != ViewState.FULL_RELOAD }

    val errorMessageEvent = MutableLiveData<Event<StringWrapper>>()
    val shareEvent = MutableLiveData<Event<StringWrapper>>()
    val recordingLinkEvent = MutableLiveData<Event<String>>()
    val urlEvent = MutableLiveData<Event<String>>()
    val detailsEvent = MutableLiveData<Event<MeetingDetails>>()

    fun share() {
        // Past meetings share their code and upcoming ones their URL; a missing value leaves
        // nothing to wrap.
        shareEvent.postEvent(meetingDetails.value?.let { meetingDetails ->
            if (meetingDetails.isHistoryMeeting) {
                meetingDetails.code?.let { StringObjectWrapper(it) }
            } else {
                meetingDetails.url?.let { StringObjectWrapper(it) }
            }
        })
        if (isHistoryMeeting.getBooleanOrFalse()) {
            Analytics.logEvent("Mobile App - Past Meeting Details - Tap Share")
        } else {
            Analytics.logEvent("Mobile App - Future Meeting Details - Tap Share")
        }
    }

    fun openRecording() {
        val meetingDetails = meetingDetails.value
        val recordingUrl = meetingDetails?.recordingUrl
        // A link is only built for a READY recording with a URL; in any other state nothing is
        // posted or logged.
        if (meetingDetails != null && recordingUrl != null && meetingDetails.recordingState == LoadingStatus.READY) {
            val meetingInfo = userInfo.value
            val link = try {
                Uri.parse(recordingUrl).let { uri ->
                    val screenName = meetingInfo?.screenName
                    val email = meetingInfo?.email
                    // ScreenName and Email are added only when non-blank, so a user info that has
                    // not loaded yet yields the bare recording URL.
                    uri.buildUpon().apply {
                        if (!screenName.isNullOrBlank())
                            appendQueryParameter("ScreenName", screenName)
                        if (!email.isNullOrBlank())
                            appendQueryParameter("Email", email)
                    }.build()
                }.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            recordingLinkEvent.postEvent(link)
            Analytics.logEvent("Mobile App - Past Meeting Details - Open Recording link")
            logger.d("open recording url: $link")
        }
    }

    fun handleArguments(args: Bundle) {
        val item = args.getSerializable("arg_item") as? MeetingItem
        val fullReload = args.getBoolean("arg_full_reload", false)

        when {
            // A new non-null item replaces the current one and reloads; an equal item matches no
            // branch and keeps the loaded details.
            item != meetingItem && item != null -> {
                meetingItem = item
                loadMeeting()
            }
            // The full-reload flag only matters without an item, choosing FULL_RELOAD, which shows
            // progress with hidden content, over GONE.
            item == null && fullReload -> {
                loadJob?.cancel()
                meetingItem = null
                viewState.value = ViewState.FULL_RELOAD
            }
            item == null -> {
                loadJob?.cancel()
                meetingItem = null
                viewState.value = ViewState.GONE
            }
        }
        // Analytics is logged on every call with an item, including when it equals the current one
        // and no load starts.
        if (item is HistoryMeeting) {
            Analytics.logEvent("Mobile App - Calendar - Open Past Meeting Details")
        } else if (item is ScheduledMeeting) {
            Analytics.logEvent("Mobile App - Calendar - Open Future Meeting Details")
        }
    }

    fun loadMeeting() {
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        // viewState is set with value rather than postValue, which relies on viewModelScope
        // running on the main thread.
        loadJob = viewModelScope.launch {
            viewState.value = ViewState.LOADING
            try {
                val item = meetingItem
                if (item != null) {
                    // Posting details built without an identifier first lets the screen fill
                    // before the repository call returns.
                    meetingDetails.postValue(formatter.createMeetingDetails(item, null))
                    val meetingIdentifier = repository.getMeetingIdentifier(item)
                    // A null identifier still ends in SUCCESS with the first details kept.
                    if (meetingIdentifier != null) {
                        // Stops a cancelled load from overwriting details that belong to a newer
                        // item.
                        if (!isActive) return@launch
                        meetingDetails.postValue(formatter.createMeetingDetails(item, meetingIdentifier))
                    }
                    // The item is read once into item, so clearing meetingItem during the call
                    // does not change which details are posted.
                    viewState.value = ViewState.SUCCESS
                } else {
                    viewState.value = ViewState.ERROR
                }
            } catch (e: CancellationException) {
                // cancelled, nothing to update
            } catch (e: IOException) {
                // Only I/O failures raise the no-internet message; other errors just switch to the
                // error state.
                errorMessageEvent.postEvent(StringResourceWrapper(R.string.error_no_internet))
                viewState.value = ViewState.ERROR
            } catch (e: Exception) {
                viewState.value = ViewState.ERROR
            }
        }
    }

    fun refreshDetails() {
        // Re-sends the current details unchanged; nothing is fetched again.
        detailsEvent.postEvent(meetingDetails.value)
    }

    fun requestUrl() {
        // Sends whatever URL the current details hold, which may be null before anything has
        // loaded.
        urlEvent.postEvent(meetingDetails.value?.url)
    }

    private companion object {
        const val MAX_ATTENDEES = 6
    }
}
