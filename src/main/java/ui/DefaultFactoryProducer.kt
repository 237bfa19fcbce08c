/*
 * Supplies a ViewModelProvider.Factory: the produced owner's default factory when it has one,
 * otherwise the fragment's.
 */
package ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProducer(
    private val ownerProducer: () -> Any,
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // ownerProducer runs on every invoke, so the owner is resolved when a factory is
        // requested.
        val owner = ownerProducer()
        val provider = if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory
        } else {
            null
        }
        return provider ?: fragment.defaultViewModelProviderFactory
    }
}
