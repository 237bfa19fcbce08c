package net.evvotec.anymeeting.calendar.ui.util

import di.InjectorHolder
import kotlin.jvm.internal.Lambda
import viewmodel.ViewModelFactory

class ViewModelFactoryProducer : Lambda<ViewModelFactory>(0), Function0<ViewModelFactory> {
    override fun invoke(): ViewModelFactory {
        // The injector must already be set up; a missing one fails with a NullPointerException.
        return ViewModelFactory(InjectorHolder.get()!!)
    }

    /**
     * One shared producer; each invoke still builds a new ViewModelFactory from whatever injector
     * is held at that moment.
     */
    companion object {
        @JvmField
        val instance = ViewModelFactoryProducer()
    }
}
