/*
 * One injection method: given a MeetingViewModelFactory, the implementation sets its fields.
 */
package app.join

import app.viewmodel.MeetingViewModelFactory

/**
 * The join graph as the join screens' view-model factory sees it: it fills the factory's fields
 * (DaggerComponent is the implementation).
 */
interface JoinComponent {
    fun injectMembers(factory: MeetingViewModelFactory)
}
