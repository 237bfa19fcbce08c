/*
 * A stateless singleton provider: each get builds a new notification factory, and create hands
 * back the same object.
 */
package messages

import app.meeting.notification.MeetingNotificationFactory
import javax.inject.Provider

/**
 * Builds the meeting notification factory, which takes no dependencies.
 */
object MessageBuilderFactory : Provider<MeetingNotificationFactory> {
    override fun get(): MeetingNotificationFactory = MeetingNotificationFactory()

    @JvmStatic
    fun create(): MessageBuilderFactory = this
}
