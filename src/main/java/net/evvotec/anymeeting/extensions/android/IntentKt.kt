/*
 * Zips the app's log directory off the main thread, then opens a chooser to send the archive to
 * one e-mail address. When no archive is produced, it falls back to a plain mailto intent with no
 * attachment.
 */
package net.evvotec.anymeeting.extensions.android

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.evvotec.logger.getLogsDirectory
import net.evvotec.logger.util.createArchive

internal suspend fun sendLogsToEmail(
    context: Context,
    email: String,
    subject: String?,
    body: String?,
    authority: String,
    useSelector: Boolean
) {
    val logsDir = context.getLogsDirectory()
    // A null archive means there is nothing to attach, which selects the mailto branch below.
    val archiveFile = withContext(Dispatchers.IO) {
        logsDir.createArchive("Logs.zip")
    }
    // Branches by case: with no archive it uses ACTION_SENDTO. With an archive and useSelector
    // false, it uses ACTION_SEND typed text/plain, so any app that accepts text, not only mail
    // apps, can be listed.
    val intent = when {
        archiveFile == null -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        // The selector limits the chooser to e-mail apps while still sending the attachment.
        useSelector -> Intent(Intent.ACTION_SEND).apply {
            selector = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
            }
        }
        else -> Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }
    }.apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        if (!subject.isNullOrEmpty()) {
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (!body.isNullOrEmpty()) {
            putExtra(Intent.EXTRA_TEXT, body)
        }
        // The file is shared as a FileProvider URI under the given authority, which must match a
        // provider the app declares, or getUriForFile throws.
        if (archiveFile != null) {
            putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, authority, archiveFile)
            )
        }
    }
    // A null title leaves the chooser's default heading.
    val chooser = Intent.createChooser(intent, null)
    context.startChooser(chooser)
}
