/*
 * Two DialogInterface listeners that choose their behaviour from an integer kind fixed at
 * construction, and cast the target to whatever that kind needs. ActivityClickDispatcher either
 * forwards the click to a lambda, or opens the app's store listing and finishes the activity.
 * DialogClickDispatcher always dismisses its dialog fragment, and for kind 2 it also finishes the
 * host activity.
 */
package net.evvotec.anymeeting.common.ui.dialog

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment

/**
 * Button and list listener of the app's dialogs. kind 1: target is the dialog's own
 * (DialogInterface, which) callback; kind 2: target is the dialog fragment, and the click sends the
 * user to the store page of this app to install it again, then closes the activity.
 */
class ActivityClickDispatcher(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // Kind 1 needs a (DialogInterface, Int) lambda. Every other kind treats the target as
            // a DialogFragment, so a target of the wrong type fails its cast with
            // ClassCastException.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (DialogInterface, Int) -> Unit).invoke(dialog, which)
            }
            else -> {
                // A fragment that is no longer attached has no activity, and the click then does
                // nothing, not even finish.
                val activity = (target as DialogFragment).activity ?: return
                val packageName = activity.packageName
                try {
                    // The market: scheme is tried first. If no app handles it, the web listing for
                    // the same package name is opened instead.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    )
                }
                // Runs after either store intent has started, so the activity closes whichever
                // page opened.
                activity.finish()
            }
        }
    }
}

/**
 * Close button of a dialog that stands in front of an activity which cannot go on: kind 2 closes
 * the dialog and the activity behind it.
 */
class DialogClickDispatcher(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Both kinds cast and dismiss, so the target must be a DialogFragment whatever the kind.
        val fragment = target as DialogFragment
        fragment.dismiss()
        if (kind == 2) {
            fragment.activity?.finish()
        }
    }
}
