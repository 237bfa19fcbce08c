/*
 * Keeps the feedback draft in a ViewModel and composes the email. The description is a plain field
 * overwritten on each edit, and feedbackType is LiveData that starts at PROBLEM and is observed by
 * the screen. sendLogs builds the body from the description plus a line with the last room name
 * and session id, and the subject from the app name and the type's value.
 */
package net.evvotec.anymeeting.ui.features.settings.features.sendfeedback

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import net.evvotec.anymeeting.domain.model.feedback.FeedbackType
import kotlinx.coroutines.launch
import net.serverdata.newmeeting.R
import app.meeting.info.MeetingInfo
import app.navigation.ClipboardUtils

class SendFeedbackViewModel(
    private val profileInteractor: MeetingInfo
) : ViewModel() {

    private var description = ""
    val feedbackType = MutableLiveData(FeedbackType.PROBLEM)

    fun sendLogs(context: Context) {
        // Leaves without sending only if the LiveData was set to null.
        val type = feedbackType.value ?: return

        viewModelScope.launch {
            // The meeting line is appended directly after the description, so any separator must
            // come from the string resource.
            val sb = StringBuilder(description)
            sb.append(
                context.getString(
                    R.string.send_feedback_last_meeting_code,
                    profileInteractor.getRoomName().let { if (it.isNullOrEmpty()) "-" else it },
                    profileInteractor.getSessionId().let { if (it.isNullOrEmpty()) "-" else it }
                )
            )

            val subject = context.getString(R.string.meetings_app_name) +
                    " feedback v.1.254.0 - " + type.value
            val text = sb.toString()
            ClipboardUtils.sendLogsToEmail(context, text, subject)
        }
    }

    fun setDescription(text: String) {
        description = text
    }

    fun setFeedbackType(feedbackType: FeedbackType) {
        this.feedbackType.value = feedbackType
    }
}
