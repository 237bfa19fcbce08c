/*
 * Supplies a ViewModel factory each time it is invoked, starting from the owner that ownerProducer
 * returns at that moment.
 */
package net.evvotec.anymeeting.calendar.ui.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class DefaultFactoryProducer(
    private val ownerProducer: Function0<Any>,
    private val fragment: Fragment
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // An owner that has no default factory falls back to the fragment's default factory; the
        // safe cast avoids a ClassCastException.
        return (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
