/*
 * Shows Material snackbars, optionally lifted by dismissOffset dp through a negative translationY.
 * The loading snackbar stays up indefinitely with a close action, and dismissCallback goes both to
 * that action and to SnackbarCallback.
 */
package app.ui.helpers

import android.view.View
import com.google.android.material.snackbar.Snackbar
import net.serverdata.newmeeting.R
import app.flow.ToastUtils

fun showLoadingSnackbar(
    view: View,
    dismissOffset: Int?,
    dismissCallback: () -> Unit
): Snackbar {
    val snackbar = Snackbar.make(
        view,
        R.string.join_meeting_loading,
        Snackbar.LENGTH_INDEFINITE
    )
    snackbar.setAction(R.string.label_close) {
        dismissCallback()
    }
    snackbar.addCallback(SnackbarCallback(dismissCallback))
    if (dismissOffset != null) {
        snackbar.view.translationY = -ToastUtils.dpToPxInt(view.context, dismissOffset).toFloat()
    }
    snackbar.show()
    return snackbar
}

/**
 * Short snackbar anchored on this view, using the same offset handling, returned so the caller can
 * dismiss it.
 */
fun View.showSnackbar(messageRes: Int, dismissOffset: Int?): Snackbar {
    val snackbar = Snackbar.make(
        this,
        messageRes,
        Snackbar.LENGTH_SHORT
    )
    if (dismissOffset != null) {
        snackbar.view.translationY = -ToastUtils.dpToPxInt(context, dismissOffset).toFloat()
    }
    snackbar.show()
    return snackbar
}
