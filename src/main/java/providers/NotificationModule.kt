/*
 * Builds the meeting NotificationMapper and, on Android 8.0 (API 26) and above, registers the
 * three channels that meeting notifications use. All channels are registered through
 * notificationManagerCompat. The mapper is given both managers and the navigation activity from
 * meetingDependencies.
 */
package providers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import meeting.notification.NotificationMapper
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies

class NotificationModule {

    /**
     * The channels are registered before the mapper is returned, so they already exist by the time
     * a caller holds the mapper.
     */
    fun createMeetingNotifications(
        context: Context,
        userInfoProvider: IUserInfoProvider,
        notificationManagerCompat: NotificationManagerCompat,
        notificationManager: NotificationManager,
        meetingDependencies: MeetingDependencies
    ): NotificationMapper {
        val instance = NotificationMapper(context, userInfoProvider, notificationManagerCompat, notificationManager, meetingDependencies.navigationActivity)
        // Notification channels exist only from API 26. Below that, no channel is made and the
        // mapper is returned alone.
        if (Build.VERSION.SDK_INT >= 26) {
            // "primary" has minimum importance, and its vibration, badge and sound are all
            // switched off, so it stays silent and out of the way.
            val notificationChannelPrimary = NotificationChannel(
                "primary",
                context.getString(R.string.notification_channel_primary),
                NotificationManager.IMPORTANCE_MIN
            )
            notificationChannelPrimary.enableVibration(false)
            notificationChannelPrimary.setShowBadge(false)
            notificationChannelPrimary.setSound(null, null)
            // "meeting_messages" has high importance with no vibration or badge. Its sound is left
            // at the channel default.
            val notificationChannelMeetingMessages = NotificationChannel(
                "meeting_messages",
                context.getString(R.string.notification_channel_meeting_messages),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannelMeetingMessages.enableVibration(false)
            notificationChannelMeetingMessages.setShowBadge(false)
            // "important" has high importance, vibrates and plays the system default notification
            // sound, but shows no badge.
            val notificationChannelMeetingInfo = NotificationChannel(
                "important",
                context.getString(R.string.notification_channel_meeting_info),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannelMeetingInfo.enableVibration(true)
            notificationChannelMeetingInfo.setShowBadge(false)
            notificationChannelMeetingInfo.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, null)
            val arrayList = listOf(
                notificationChannelPrimary,
                notificationChannelMeetingMessages,
                notificationChannelMeetingInfo
            )
            // Creating a channel whose id already exists adds no second channel. Behaviour such as
            // sound and vibration stays as it was when the channel was first made.
            for (element in arrayList) {
                notificationManagerCompat.createNotificationChannel(element)
            }
        }
        return instance
    }
}
