/*
 * Builds a NotificationMapper through the module's createMeetingNotifications. It draws each of
 * the five inputs from its own provider at the moment get runs. Nothing is cached, so every get
 * asks each provider again and calls the module again. The arguments go in this order: context,
 * user info, the compat notification manager, the platform notification manager, then the meeting
 * dependencies.
 */
package providers

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import javax.inject.Provider
import meeting.notification.NotificationMapper
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies

class NotificationMapperProvider(
    private val module: NotificationModule,
    private val contextProvider: Provider<Context>,
    private val userInfoProvider: Provider<IUserInfoProvider>,
    private val notificationManagerCompatProvider: Provider<NotificationManagerCompat>,
    private val notificationManagerProvider: Provider<NotificationManager>,
    private val dependenciesProvider: Provider<MeetingDependencies>
) : Provider<NotificationMapper> {
    // The module also creates the notification channels the mapper posts to.
    override fun get(): NotificationMapper = module.createMeetingNotifications(
        contextProvider.get(),
        userInfoProvider.get(),
        notificationManagerCompatProvider.get(),
        notificationManagerProvider.get(),
        dependenciesProvider.get()
    )
}
