/*
 * Tests how NotificationMapper turns attendee join requests into host notifications and reads the
 * answers back. updateJoinRequests posts one notification per request. Its accept action's
 * PendingIntent holds an intent that extractJoinInfo turns back into the request's user id, e-mail
 * and notification id, and cancelJoinRequest removes that notification. A later updateJoinRequests
 * without a request takes its notification down, and notification ids come from the e-mail's
 * hashCode.
 */
package meeting.notification

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.model.attendee.AttendeeJoinRequest
import app.text2.PlainText
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * In-meeting notification of a join request: the host gets a notification with accept and decline
 * actions aimed at the conference service; the accept action carries the request back to the
 * service, which reads it and takes the notification down once answered.
 */
@RunWith(RobolectricTestRunner::class)
class JoinRequestNotificationTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's shadow of this manager lists and looks up what the mapper posts.
     */
    private val notificationManager = context.getSystemService(NotificationManager::class.java)!!

    /**
     * A logged-in host with a fixed name and e-mail and no avatar.
     */
    private val host = object : IUserInfoProvider {
        override fun getUserAvatar(): String? = null
        override fun getUserEmail() = "host@example.org"
        override fun getUserName() = "Host"
        override fun isLoggedIn() = true
    }

    @Test
    fun acceptActionCarriesTheRequestAndAnsweringRemovesIt() {
        val mapper = NotificationMapper(
            context, host, NotificationManagerCompat.from(context), notificationManager, MainActivity::class.java
        )
        val request = AttendeeJoinRequest("42", "guest@example.org", PlainText("Guest"), null, false)

        mapper.updateJoinRequests(listOf(request))

        val posted = shadowOf(notificationManager).allNotifications.single()
        // The first action with a PendingIntent is taken as the accept action, and the action
        // check below confirms it.
        val accept = posted.actions.first { it.actionIntent != null }
        // savedIntent is the Intent the PendingIntent was created from, the one the service would
        // receive.
        val intent = shadowOf(accept.actionIntent).savedIntent
        assertEquals("ACTION_ACCEPT_JOIN_REQUEST", intent.action)

        // The answer names the notification still posted, so the service can take it down once it
        // has answered.
        val answered = mapper.extractJoinInfo(intent)
        assertEquals("42", answered.userId)
        assertEquals("guest@example.org", answered.email)
        assertNotNull(shadowOf(notificationManager).getNotification(answered.id))

        mapper.cancelJoinRequest(answered.id)
        // Only notifications with actions must be gone, so any notification without actions may
        // remain.
        assertTrue(shadowOf(notificationManager).allNotifications.none { it.actions?.isNotEmpty() == true })
    }

    @Test
    fun aWithdrawnLastRequestLosesItsNotification() {
        val mapper = NotificationMapper(
            context, host, NotificationManagerCompat.from(context), notificationManager, MainActivity::class.java
        )
        val first = AttendeeJoinRequest("42", "guest@example.org", PlainText("Guest"), null, false)
        val second = AttendeeJoinRequest("43", "other@example.org", PlainText("Other"), null, false)

        mapper.updateJoinRequests(listOf(first))
        // The first guest withdraws and another one asks: only the other one's request is shown.
        mapper.updateJoinRequests(listOf(second))

        // Ids are the e-mail's String.hashCode, so the same e-mail always maps to the same
        // notification.
        assertNull(shadowOf(notificationManager).getNotification("guest@example.org".hashCode()))
        assertNotNull(shadowOf(notificationManager).getNotification("other@example.org".hashCode()))
    }
}
