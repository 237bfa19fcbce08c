/*
 * Provider that wraps the MeetingStateHolder from its injected provider in a new
 * MeetingLoadingState on every get call.
 */
package meeting.config;

import app.meeting.state.MeetingStateHolder;

import javax.inject.Provider;

public final class ViewModelFactory3 implements Provider {
    private final Provider<MeetingStateHolder> dependencyProvider;

    public ViewModelFactory3(Provider<MeetingStateHolder> provider) {
        this.dependencyProvider = provider;
    }

    @Override
    public final Object get() {
        MeetingStateHolder meetingStateHolder = this.dependencyProvider.get();
        return new MeetingLoadingState(meetingStateHolder);
    }
}
