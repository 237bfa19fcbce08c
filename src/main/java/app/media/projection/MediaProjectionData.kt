package app.media.projection

import android.content.Intent
import rtc.media.ActiveShare

/** The screen-capture permission the user granted (its result intent) and whether it is the primary share. */
data class MediaProjectionData(
    val intent: Intent,
    val requirePrimary: Boolean
) : ActiveShare
