/*
 * Reads the user info provider out of the module's MeetingDependencies on each get.
 */
package providers

import javax.inject.Provider
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider

class UserInfoProvider(
    private val module: NetworkModule
) : Provider<IUserInfoProvider> {
    override fun get(): IUserInfoProvider = module.dependencies.userInfoProvider
}
