package net.evvotec.anymeeting.meeting.ui.util

import app.meeting.di.MeetingDependencyHolder
import viewmodel.ViewModelFactory

object ViewModelFactoryProvider: () -> ViewModelFactory {
    /**
     * Looks up the meeting component on each call; the `!!` throws if MeetingDependencyHolder has
     * not been initialised yet.
     */
    override fun invoke() = ViewModelFactory(MeetingDependencyHolder.getInstance()!!)
}
