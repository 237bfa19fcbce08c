package app.ui.helpers

import android.view.View
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import net.evvotec.logger.LoggerFactory

/* Sets the elevation of the connected view while the scroll view can still scroll down and removes it otherwise */
private fun updateShadowElevation(view: View, viewToChange: View) {
    // Shadow of 4dp shown only while more content lies below.
    if (view.canScrollVertically(1)) {
        val elevation = 4
        val scale = view.resources.displayMetrics.density
        val pixels = (elevation * scale)
        viewToChange.elevation = pixels
    } else {
        viewToChange.elevation = 0f
    }
}

/* Adds on scroll and on layout change listeners to the scroll view that adjust the elevation of the connected view */
fun NestedScrollView.showShadowForViewOnScroll(
    view: View
) {

    setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
        updateShadowElevation(this, view)
    })
    // Layout changes can alter scrollability without any scroll event, so elevation is rechecked
    // there too.
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        updateShadowElevation(this, view)
    }
}

/* Like the NestedScrollView variant but for a plain ScrollView */
fun ScrollView.showShadowForViewOnScroll(
    view: View
) {

    setOnScrollChangeListener { _, _, _, _, _ ->
        updateShadowElevation(this, view)
    }
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        updateShadowElevation(this, view)
    }
}

/**
 * Adds this dialog only when the target fragment is still attached to the manager and is not being
 * removed. Otherwise it only logs. Returns this either way.
 */
fun DialogFragment.showDialogFragment(
    fragment: Fragment?,
    manager: FragmentManager? = null,
    tag: String? = null
): DialogFragment {
    val logger = LoggerFactory.createLogger("DialogFragment", "UI")
    val navigationFragmentManager = manager ?: fragment?.parentFragmentManager
    // Tag falls back to the dialogId, then to a fixed default.
    val navigationTag = tag ?: (this as? DialogIdProvider)?.dialogId ?: "DIALOG_TAG"
    if (navigationFragmentManager == null) {
        logger.d("No fragment manager specified for $navigationTag")
    } else if (!navigationFragmentManager.fragments.contains(fragment) || fragment?.isRemoving == true) {
        logger.d("Refused to show $navigationTag: $navigationFragmentManager does not contain target $fragment")
    } else {
        val ft = navigationFragmentManager.beginTransaction()
        ft.add(this, navigationTag)
        ft.commit()
    }
    return this
}

/** The same, with the dialog passed first. */
@JvmName("showDialogFragmentOf")
fun showDialogFragment(dialog: DialogFragment, fragment: Fragment?): DialogFragment =
    dialog.showDialogFragment(fragment)
