package app.meeting.di

import meeting.service.ConferenceConnectionServiceBinder
import net.evvotec.anymeeting.meeting.ui.service.conference.ConferenceConnectionService

/**
 * The meeting graph as its callers see it: MeetingComponentImpl builds it, the conference service
 * and its binder have their fields filled through it.
 */
interface MeetingComponent {
    fun injectConferenceService(service: ConferenceConnectionService)

    fun inject(binder: ConferenceConnectionServiceBinder)
}
