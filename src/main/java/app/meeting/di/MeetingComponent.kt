/*
 * Declares the entry points of the meeting's dependency graph. Two methods fill the injected
 * fields of the conference service and of its binder. The other methods hand out the objects that
 * the meeting's parts take from the graph: the application context, state store, view model, EGL
 * base, meeting controller and pin controller provider.
 */
package app.meeting.di

import am.webrtc.EglBase
import android.content.Context
import app.meeting.MeetingController
import meeting.chat.data.PinControllerProvider
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import meeting.service.ConferenceConnectionServiceBinder
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService

/**
 * The meeting graph as its callers see it: MeetingComponentImpl builds it, the conference service
 * and its binder have their fields filled through it, and the meeting screen's view-model factory
 * takes the interactors they share from it.
 */
interface MeetingComponent {
    fun injectConferenceService(service: ConferenceConnectionService)

    fun inject(binder: ConferenceConnectionServiceBinder)

    fun context(): Context

    fun meetingStateStore(): MeetingStateStore

    fun meetingViewModel(): MeetingViewModel

    fun eglBase(): EglBase

    fun meetingController(): MeetingController

    fun chatRepository(): PinControllerProvider
}
