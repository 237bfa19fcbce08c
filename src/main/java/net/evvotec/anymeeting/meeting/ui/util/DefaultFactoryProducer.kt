/*
 * Supplies the ViewModel factory: the produced owner's default factory when it has one, otherwise
 * the fragment's default factory; the owner is produced anew on each call.
 */
package net.evvotec.anymeeting.meeting.ui.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultFactoryProducer<T : ViewModelStoreOwner>(
    private val ownerProducer: () -> T,
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke() = (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
}
