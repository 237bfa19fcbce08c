package net.evvotec.anymeeting.common.ui.lifecycle

import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

/**
 * Returns a [ReadOnlyProperty] for ViewBinding objects bound to fragments.
 * When [this] fragment is being destroyed, the reference to the binding object is cleared. This
 * prevents leaking any controller references in ViewBinding.
 */
fun <T : ViewBinding> Fragment.viewBinding(
    initializer: (LayoutInflater) -> T
): ReadOnlyProperty<Fragment, T> = FragmentViewBindingProperty(initializer)
