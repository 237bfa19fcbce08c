package net.evvotec.anymeeting.common.ui.lifecycle

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for viewBinding in a Fragment.
 *
 * Properties of this delegate should be declared in Fragment and must be accessed from the main thread.
 *
 * The binding object is inflated on property access and this value is cached.
 */
internal class FragmentViewBindingProperty<T : ViewBinding> (
    private val initializer: (LayoutInflater) -> T
) : ReadOnlyProperty<Fragment, T> {
    private companion object {
        @Deprecated("Main Handler for the main Threads.")
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    private val lifecycleObserver = BindingLifecycleObserver()

    internal var viewBinding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        viewBinding?.let { return it }

        var binding: T? = null
        try {
            // viewLifecycleOwner throws IllegalStateException when the fragment has no view, which
            // the catch below absorbs.
            val lifecycle = thisRef.viewLifecycleOwner.lifecycle
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                mainHandler.post { viewBinding = null }
            } else {
                // Observes the view lifecycle, not the fragment's, so the binding is dropped on
                // each onDestroyView and re-inflated for the next view.
                lifecycle.addObserver(lifecycleObserver)
            }

            val inflater = thisRef.layoutInflater

            binding = initializer(inflater)
            viewBinding = binding
        } catch (error: IllegalStateException) {
            // No view lifecycle owner yet: the binding stays null
        }
        // If the view lifecycle owner was unavailable, binding is still null here and the
        // unchecked cast hands that null to a caller expecting a non-null T.
        @Suppress("UNCHECKED_CAST")
        return binding as T
    }

    private inner class BindingLifecycleObserver : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            // Posted so the binding stays readable for the rest of the current destroy callbacks.
            mainHandler.post { viewBinding = null }
        }
    }
}
