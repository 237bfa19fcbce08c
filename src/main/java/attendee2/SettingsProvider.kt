package attendee2

import app.call.participants.ParticipantListener

/**
 * The join-requests manager as the meeting graph hands it on (MeetingComponentImpl binds
 * JoinRequestsManager to it through ConnectivityFactory id 2; the meeting state holder reads it).
 * As a meeting manager it is one of the ParticipantListeners MeetingManager starts.
 */
interface SettingsProvider : ParticipantListener
