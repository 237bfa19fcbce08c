/*
 * Supplies a ViewModelStore on each call by invoking ownerProducer again and returning that
 * owner's store, so the owner is resolved when the store is needed.
 */
package net.evvotec.anymeeting.calendar.ui.util

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelStoreProducer(private val ownerProducer: Function0<ViewModelStoreOwner>) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
