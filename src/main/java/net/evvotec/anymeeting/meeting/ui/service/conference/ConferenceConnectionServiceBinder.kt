/*
 * Exposes conference operations to clients that bind to the conference connection service, and
 * hands each call to one of four injected interactors. The interactors are filled in by field
 * injection when the binder is constructed. Loading or joining a meeting follows a fixed order:
 * publish the loading data, start the service, get a join result, then launch the join in the
 * meeting scope. Quitting and joining run in that scope without waiting, so they return before the
 * work finishes.
 */
package net.evvotec.anymeeting.meeting.ui.service.conference

import android.content.Context
import android.content.Intent
import android.os.Binder

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import di.MeetingComponentProvider

import app.livedata3.Event

import interactor.ConferenceDataSource
import interactor.DisableE2eeUseCase
import interactor.LoadInteractor

import javax.inject.Inject

import join.JoinInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import lobby.LobbyState

import model.ConferenceInfo
import model.MeetingJoinResult
import model.MeetingLoadingData

import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData

internal class ConferenceConnectionServiceBinder(private val meetingScope: CoroutineScope) : Binder(), IBinderConferenceConnection {

    @Inject
    lateinit var meetingInteractor: ConferenceDataSource

    @Inject
    lateinit var meetingConfigInteractor: DisableE2eeUseCase

    @Inject
    lateinit var meetingJoinInteractor: JoinInteractor

    @Inject
    lateinit var meetingLoadInteractor: LoadInteractor

    init {
        // If no component is available, injection is skipped and the first use of any lateinit
        // interactor throws UninitializedPropertyAccessException.
        MeetingComponentProvider.getComponent()?.inject(this)
    }

    override fun setJoinErrorTarget(target: NavigationTarget) {
        meetingLoadInteractor.setJoinErrorTarget(target)
    }

    override fun getConferenceState(): LiveData<ConferenceState> {
        return meetingInteractor.getConferenceState()
    }

    override fun isHost(): Boolean {
        return meetingInteractor.isHost
    }

    override fun isEndToEndEncryptionEnabled(): LiveData<Boolean> {
        return meetingConfigInteractor.isEndToEndEncryptionEnabled()
    }

    override fun hasValidEndToEndEncryptionKey(): LiveData<Boolean> {
        return meetingConfigInteractor.hasValidEndToEndEncryptionKey()
    }

    override fun getMeetingErrorEvent(): MutableLiveData<Event<MeetingError>> {
        return meetingInteractor.getMeetingErrorEvent()
    }

    override fun getCallRatingData(): MutableLiveData<Event<CallRatingData>> {
        return meetingInteractor.getCallRatingData()
    }

    override fun getJoinRequestState(): LiveData<LobbyState> {
        return meetingInteractor.getJoinRequestState()
    }

    override fun isSurveyInMeetingShown(): Boolean {
        return meetingInteractor.isSurveyInMeetingShown
    }

    override fun getLoadingMeetingData(): LiveData<MeetingLoadingData> {
        return meetingLoadInteractor.getLoadingMeetingData()
    }

    override fun getOpenedMeetingCode(): LiveData<String?> {
        // Each call builds a new derived LiveData that maps every emitted ConferenceInfo to its
        // meeting identifier, so a null info emits a null code.
        return Transformations.map(meetingInteractor.getOpenedMeetingCode(), OpenedMeetingCodeMapper())
    }

    override fun getFinishedMeetingCode(): LiveData<String> {
        return meetingInteractor.getFinishedMeetingCode()
    }

    override suspend fun loginMeeting(context: Context, data: MeetingJoinData) {
        // The loading data is published before the service starts. If login returns null, no join
        // is launched and the loading data stays set, because it is cleared only when the block
        // throws.
        observeLoadingMeeting(MeetingLoadingData(data.meetingIdentifier, data.externalEventId)) {
            context.startService(Intent(context, ConferenceConnectionService::class.java))
            meetingJoinInteractor.login(data)?.let { joinMeeting(it) }
        }
    }

    override fun quitMeeting(isAfterJoinError: Boolean) {
        // Runs in the meeting scope rather than the caller's, so the quit continues even if the
        // caller is cancelled.
        meetingScope.launch {
            meetingInteractor.quitMeeting(isAfterJoinError)
        }
    }

    override suspend fun getMeetingInfo(meetingIdentifier: String): ConferenceInfo? {
        return meetingJoinInteractor.getMeetingInfo(meetingIdentifier)
    }

    override suspend fun startOrJoinActiveMeeting(context: Context, meetingJoinData: MeetingJoinData?) {
        // With null join data, the published loading data carries an empty identifier and a null
        // external event id.
        observeLoadingMeeting(MeetingLoadingData(meetingJoinData?.meetingIdentifier ?: "", meetingJoinData?.externalEventId)) {
            context.startService(Intent(context, ConferenceConnectionService::class.java))
            meetingJoinInteractor.startOrJoinActiveMeeting(meetingJoinData)?.let { joinMeeting(it) }
        }
    }

    // Publishes the loading meeting data while the block runs and clears it if the block fails.
    private suspend fun <T> observeLoadingMeeting(loadingData: MeetingLoadingData, block: suspend () -> T): T {
        return try {
            meetingLoadInteractor.setLoadingMeeting(loadingData)
            block()
        } catch (e: Exception) {
            meetingLoadInteractor.setLoadingMeeting(null)
            throw e
        }
    }

    override fun joinMeeting(info: MeetingJoinResult) {
        // The join is launched without waiting, so the suspend callers above finish as soon as it
        // is scheduled, not when the join completes.
        meetingScope.launch {
            meetingInteractor.joinMeetingData(info)
        }
    }

    private class OpenedMeetingCodeMapper : Function<ConferenceInfo?, String?> {
        override fun apply(input: ConferenceInfo?): String? {
            return input?.getMeetingIdentifier()
        }
    }
}
