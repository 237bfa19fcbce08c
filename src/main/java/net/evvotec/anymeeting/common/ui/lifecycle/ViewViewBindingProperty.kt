package net.evvotec.anymeeting.common.ui.lifecycle

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for viewBinding in a View.
 *
 * Properties of this delegate should be declared in View and must be accessed from the main thread.
 *
 * The binding object is inflated on property access and this value is cached.
 */
class ViewViewBindingProperty<T : ViewBinding> (
    private val initializer: (LayoutInflater) -> T
) : ReadOnlyProperty<View, T> {
    private var viewBinding: T? = null

    /**
     * Nothing clears this cache, so the binding lives as long as the delegate and its view.
     */
    override fun getValue(thisRef: View, property: KProperty<*>): T {
        viewBinding?.let { return it }
        // Inflates with the view's context on first access only; later reads return the same
        // binding.
        val inflater = LayoutInflater.from(thisRef.context)
        val binding = initializer(inflater)
        viewBinding = binding
        return binding
    }
}
