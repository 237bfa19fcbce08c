package model

import android.net.Uri
import app.text2.ResourceText2

/**
 * One meeting row of the calendar widgets' list: its texts, its button, and the links the button
 * (joinUri) and the row (detailsUri) open in MainActivity.
 */
data class MeetingItem(
    val title: ResourceText2?,
    val time: ResourceText2,
    val buttonLabel: ResourceText2,
    val isButtonEnabled: Boolean,
    val joinUri: Uri,
    val detailsUri: Uri
)
