/*
 * Builds a new InjectableViewModelFactory per call from ServiceLocator's media options view model;
 * a null there throws NullPointerException.
 */
package net.evvotec.anymeeting.join.ui.util

import qa.ServiceLocator
import xa.InjectableViewModelFactory

object InjectableFactoryProvider : () -> InjectableViewModelFactory {
    override fun invoke(): InjectableViewModelFactory =
        InjectableViewModelFactory(ServiceLocator.mediaOptionsViewModel()!!)
}
