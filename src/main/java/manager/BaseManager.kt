package manager

/** Every meeting manager is a ParticipantListener: MeetingManager hands each the list and starts it. */
typealias BaseManager = app.call.participants.ParticipantListener
