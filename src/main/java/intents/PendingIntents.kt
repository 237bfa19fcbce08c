package intents

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.navigation.ClipboardUtils

/**
 * An immutable PendingIntent starting cls (an activity or a service) with the given action; the
 * builder adds extras to the intent first.
 */
fun Context.createPendingIntent(
    cls: Class<*>,
    code: Int,
    intentAction: String? = null,
    builder: ((Intent) -> Unit)?
): PendingIntent = ClipboardUtils.createPendingIntent(this, cls, code, intentAction, false, builder?.let { b -> fun Intent.() { b(this) } })

/**
 * As createPendingIntent, mutable when asked: the system writes RemoteInput replies into it.
 */
fun Context.createMutablePendingIntent(
    cls: Class<*>,
    code: Int,
    intentAction: String? = null,
    mutable: Boolean,
    builder: ((Intent) -> Unit)?
): PendingIntent = ClipboardUtils.createPendingIntent(this, cls, code, intentAction, mutable, builder?.let { b -> fun Intent.() { b(this) } })
