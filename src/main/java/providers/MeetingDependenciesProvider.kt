/*
 * Hands out the MeetingDependencies the NetworkModule holds, the same instance on each get.
 */
package providers

import javax.inject.Provider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies

class MeetingDependenciesProvider(
    private val module: NetworkModule
) : Provider<MeetingDependencies> {
    override fun get(): MeetingDependencies = module.dependencies
}
