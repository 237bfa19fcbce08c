package net.evvotec.anymeeting.common.ui.lifecycle

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for viewBinding in a Activity.
 *
 * Properties of this delegate should be declared in Activity and must be accessed from the main thread.
 *
 * The binding object is inflated on property access and this value is cached.
 */
class ActivityViewBindingProperty<T : ViewBinding> (
    private val initializer: (LayoutInflater) -> T
) : ReadOnlyProperty<AppCompatActivity, T> {
    private companion object {
        @Deprecated("Main Handler for the main Threads.")
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    private val lifecycleObserver = BindingLifecycleObserver()

    internal var viewBinding: T? = null

    override fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): T {
        // Returns the cached binding, so the initializer runs once until onDestroy clears it.
        viewBinding?.let { return it }

        val lifecycle = thisRef.lifecycle
        // Reading after destruction still inflates, but no observer would ever fire, so the
        // clearing is queued instead.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // Posting runs after this call returns, so the caller still receives the new binding.
            mainHandler.post { viewBinding = null }
        } else {
            lifecycle.addObserver(lifecycleObserver)
        }

        val inflater = thisRef.layoutInflater

        val binding = initializer(inflater)
        viewBinding = binding
        return binding
    }

    private inner class BindingLifecycleObserver : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            // The clearing is posted rather than done inline, so code running later in the same
            // destroy pass still reads the binding.
            mainHandler.post { viewBinding = null }
        }
    }
}
