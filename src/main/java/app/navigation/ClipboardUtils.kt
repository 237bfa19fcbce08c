/*
 * Static helpers that hand work to other apps or system services. They build PendingIntents for
 * this app's activities and services, copy text to the clipboard, and open URLs, a dialer, a store
 * listing, a share sheet or a mail app. Each launching helper ends in startActivitySafely, which
 * shows a toast instead of crashing when no app can take the intent. sendLogsToEmail zips the log
 * directory on the IO dispatcher before building the mail intent.
 */
package app.navigation

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import app.flow.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.serverdata.newmeeting.R
import net.evvotec.logger.getLogsDirectory
import net.evvotec.logger.util.createArchive

object ClipboardUtils {
    const val defaultRequestCode = 0
    /**
     * From API 31 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added there.
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same intent and request
     * code.
     */
    private val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S  //for compliance with Android API 31 and above
        ) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_CANCEL_CURRENT

    @JvmStatic
    fun createPendingIntent(
        context: Context,
        targetClass: Class<*>,
        requestCode: Int,
        action: String? = null,
        addAssignMutability: Boolean = false,
        extrasLambda: (Intent.() -> Unit)? = null
    ): PendingIntent {
        val intent = Intent(action, null, context, targetClass)
        // Mutable only when the caller asks for it; otherwise immutable, so the receiving side
        // cannot fill in or change the intent.
        val flags = if (addAssignMutability) {
            pendingIntentFlags
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
        extrasLambda?.also { intent.it() }
        return when {
            // Only Activity and Service subclasses are accepted; any other class, such as a
            // BroadcastReceiver, throws IllegalArgumentException.
            Activity::class.java.isAssignableFrom(targetClass) -> {
                PendingIntent.getActivity(context, requestCode, intent, flags)
            }

            Service::class.java.isAssignableFrom(targetClass) -> {
                PendingIntent.getService(context, requestCode, intent, flags)
            }

            else -> {
                throw IllegalArgumentException("unknown target class")
            }
        }
    }

    @JvmStatic
    fun copyToClipboard(context: Context, label: String, text: String) {
        // If no clipboard manager is returned, the copy silently does nothing.
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clip)
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String) = copyToClipboard(context, text, text)

    @JvmStatic
    fun isOnlineMeetingAppInstalled(context: Context): Boolean {
        // getPackageInfo throws when the package is absent, and any exception here is read as not
        // installed.
        return try {
            context.packageManager.getPackageInfo("net.serverdata.onlinemeeting", 0)
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }

    @JvmStatic
    fun openInOnlineMeetingApp(context: Context, path: String) {
        // setPackage limits resolution to that one app, so if it is missing the toast appears.
        // NEW_TASK lets a non-Activity context start it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(path))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("net.serverdata.onlinemeeting")
        startActivitySafely(context, intent)
    }

    @JvmStatic
    fun openPlayStoreListing(context: Context, applicationId: String) {
        startActivitySafely(
            context,
            Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" +
                            applicationId
                )
            )
        )
    }

    @JvmStatic
    fun dialNumber(context: Context, number: String) {
        // Uri.encode escapes characters that would change the URI. For example, "+1 555#2" becomes
        // "tel:%2B1%20555%232", so the '#' is not read as a fragment.
        startActivitySafely(
            context, Intent.createChooser(
                Intent(
                    Intent.ACTION_DIAL,
                    "tel:${Uri.encode(number)}".toUri(),
                ), null
            )
        )
    }

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        startActivitySafely(context, Intent(Intent.ACTION_VIEW, url.toUri()))
    }

    @JvmStatic
    fun startActivitySafely(
        context: Context,
        intent: Intent,
    ) {
        // Only these two exceptions are caught; any other error from startActivity reaches the
        // caller.
        val started = try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            false
        } catch (e: SecurityException) {
            e.printStackTrace()
            false
        }
        if (!started) {
            ToastUtils.showToast(context, context.getString(R.string.no_activity_found))
        }
    }

    @SuppressLint("IntentReset")
    @JvmStatic
    suspend fun sendLogsToEmail(context: Context, message: String?, subject: String?) {
        val emailAddress = "support@vendor.example"
        val useSelector = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        // Main.immediate avoids a re-dispatch when already on the main thread; only the archive
        // step moves to IO.
        withContext(Dispatchers.Main.immediate) {
            val logsDirectory = context.getLogsDirectory()
            val logsFile = withContext(Dispatchers.IO) {
                logsDirectory.createArchive("Logs.zip")
            }

            // A null archive means nothing was packed, so a SENDTO mailto intent without an
            // attachment is used.
            val sendIntent = if (logsFile == null) {
                //Logs are not collected(empty),but we anyway send email without attachment in this case
                Intent(Intent.ACTION_SENDTO, "mailto:".toUri())
            } else {
                Intent(Intent.ACTION_SEND, "mailto:".toUri()).apply {
                    // On Q and later the selector limits the choice to mail apps, while the outer
                    // SEND can still carry the attachment. Below Q, setting type clears the mailto
                    // data, so any text/plain handler may be offered; the IntentReset suppression
                    // covers this.
                    if (useSelector) {
                        selector =
                            Intent(Intent.ACTION_SENDTO).apply { data = "mailto:".toUri() }
                    } else {
                        type = "text/plain"
                    }
                }
            }
            val recipients = listOf(emailAddress)
            // EXTRA_EMAIL must be a String array, not a list.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients.toTypedArray())
            if (!subject.isNullOrEmpty()) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (!message.isNullOrEmpty()) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
            }
            if (logsFile != null) {
                // This authority must match a FileProvider declared for the app, and the file must
                // lie in a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                val authority = "net.serverdata.newmeeting.files"
                sendIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, authority, logsFile)
                )
            }
            startActivitySafely(context, sendIntent)
        }
    }

    @JvmStatic
    fun shareText(
        context: Context,
        subject: String = "",
        text: String,
        title: String = context.getString(R.string.share_chooser_title)
    ) {
        startActivitySafely(
            context, Intent.createChooser(
                Intent(Intent.ACTION_SEND).apply {
                    // The subject is added even when it is empty.
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_TEXT, text)
                    type = "text/plain"
                }, title
            )
        )
    }
}
