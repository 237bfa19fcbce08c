package providers

import net.evvotec.anymeeting.meeting.api.MeetingDependencies

/**
 * Holds the host's MeetingDependencies that the provider classes take as their module.
 */
class NetworkModule(val dependencies: MeetingDependencies)
