/*
 * Creates a new ViewModelFactory from the MeetingDependencyHolder instance on each call; throws
 * NullPointerException when that instance is null.
 */
package ui

import app.meeting.di.MeetingDependencyHolder
import viewmodel.ViewModelFactory as ReView

class SharedFactoryProducer : () -> ReView {

    override fun invoke(): ReView = ReView(MeetingDependencyHolder.getInstance()!!)

    companion object {
        @JvmField
        val instance = SharedFactoryProducer()
    }
}
