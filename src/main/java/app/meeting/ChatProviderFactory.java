package app.meeting;

import javax.inject.Provider;

import app.meeting.state.MeetingStateHolder;

/**
 * Factory that wraps the meeting state holder in a new MeetingRepositoryAdapter on each get.
 */
public final class ChatProviderFactory implements Provider<Object> {
    private final Provider<MeetingStateHolder> meetingStateHolderProvider;

    public ChatProviderFactory(Provider<MeetingStateHolder> meetingStateHolderProvider) {
        this.meetingStateHolderProvider = meetingStateHolderProvider;
    }

    @Override
    public final Object get() {
        MeetingStateHolder meetingStateHolder = meetingStateHolderProvider.get();
        return new MeetingRepositoryAdapter(meetingStateHolder);
    }
}
