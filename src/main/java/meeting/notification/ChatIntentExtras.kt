/*
 * Intent initializer that stores the chat payload under "chat_data" and the possibly null message
 * time under "message_time".
 */
package meeting.notification

import android.content.Intent
import app.meeting.notification.ChatNotificationData

internal class ChatIntentExtras(
    private val chatData: ChatNotificationData,
    private val messageTime: Long?
) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        intent.putExtra("chat_data", chatData)
        intent.putExtra("message_time", messageTime)
    }
}
