package net.evvotec.anymeeting.meeting.ui.util

import injection.ServiceLocator
import viewmodel.ViewModelFactory

object ViewModelFactoryProvider: () -> ViewModelFactory {
    /**
     * Looks up the service locator on each call; the `!!` throws if nothing has been registered
     * yet.
     */
    override fun invoke() = ViewModelFactory(ServiceLocator.get()!!)
}
