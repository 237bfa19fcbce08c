package app.join

import app.viewmodel.MeetingViewModelFactory

/**
 * The join screens' component (built by [DaggerComponent]): it fills the injected fields of the
 * join view-model factory.
 */
interface JoinComponent {
    fun inject(factory: MeetingViewModelFactory)
}

/** The name MeetingViewModelFactory casts its component to. */
typealias JoinDependencies = JoinComponent
