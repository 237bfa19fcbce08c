/*
 * Resolves the owner lazily on each call and returns its ViewModelStore.
 */
package net.evvotec.anymeeting.meeting.ui.util

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProducer<T : ViewModelStoreOwner>(private val ownerProducer: () -> T): () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
