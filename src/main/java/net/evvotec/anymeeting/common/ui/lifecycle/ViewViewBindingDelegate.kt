package net.evvotec.anymeeting.common.ui.lifecycle

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * Returns a [ReadOnlyProperty] for ViewBinding objects bound to View.
 */
fun <T : ViewBinding> View.viewBinding(
    initializer: (LayoutInflater) -> T
): ReadOnlyProperty<View, T> = ViewViewBindingProperty(initializer)

/**
 * Inflates a [ViewBinding] with the context of this View.
 */
fun <T: ViewBinding> View.viewBindingCall(
    initializer: (LayoutInflater) -> T
): T {
    // Uses the view's own context, so theme and resources match the host view.
    val inflater = LayoutInflater.from(context)
    return initializer(inflater)
}
