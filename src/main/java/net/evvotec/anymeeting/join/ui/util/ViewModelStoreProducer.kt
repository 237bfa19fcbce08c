/*
 * Resolves the owner only when invoked and returns its ViewModelStore, so the owner need not exist
 * at construction.
 */
package net.evvotec.anymeeting.join.ui.util

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
