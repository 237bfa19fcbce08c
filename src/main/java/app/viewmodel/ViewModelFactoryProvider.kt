/*
 * Each call builds a new, freshly injected factory, and the non-null assertion throws if no join
 * component exists.
 */
package app.viewmodel

import app.join.JoinComponent
import app.join.JoinDependencyLocator

internal object ViewModelFactoryProvider : () -> MeetingViewModelFactory {
    override fun invoke(): MeetingViewModelFactory {
        val component: JoinComponent = JoinDependencyLocator.getComponent()!!
        return MeetingViewModelFactory(component)
    }

}
