package net.evvotec.anymeeting.meeting.ui.util

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A view model of the meeting screen, built by the meeting component's factory and kept in the
 * store of the owner given (the fragment itself by default).
 */
@MainThread
inline fun <reified VM : ViewModel> Fragment.injectableFragmentViewModels(
    noinline ownerProducer: () -> ViewModelStoreOwner = FragmentProvider(this)
): Lazy<VM> = createViewModelLazy(
    VM::class,
    OwnerViewModelStoreProducer(ownerProducer),
    ViewModelFactoryProvider
)
