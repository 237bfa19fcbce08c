/*
 * A Provider that makes a new MeetingRepositoryWrapper on every get. Each one is built over the
 * state holder that the given provider returns at that moment.
 */
package pinning

import app.meeting.state.MeetingStateHolder
import javax.inject.Provider
import meeting.chat.data.MeetingRepositoryWrapper
import meeting.chat.data.PinControllerProvider

/**
 * Builds the chat interactor (MeetingRepositoryWrapper) over the meeting state holder.
 */
class MeetingDataRepositories(
    private val meetingStateHolderProvider: Provider<MeetingStateHolder>
) : Provider<PinControllerProvider> {
    override fun get(): PinControllerProvider = MeetingRepositoryWrapper(meetingStateHolderProvider.get())
}
