/*
 * Provider that builds a new MeetingConfigInteractor on every get call. It takes a message store,
 * a state holder and a call rating store, each from its own injected provider.
 */
package meeting.config;

import app.meeting.state.CallRatingStore;
import app.meeting.state.MeetingMessageStore;
import app.meeting.state.MeetingStateHolder;

import javax.inject.Provider;

public final class ViewModelFactory implements Provider {
    private final Provider<MeetingMessageStore> firstProvider;
    private final Provider<MeetingStateHolder> secondProvider;
    private final Provider<CallRatingStore> thirdProvider;

    public ViewModelFactory(Provider<MeetingMessageStore> provider, Provider<MeetingStateHolder> provider2, Provider<CallRatingStore> provider3) {
        this.firstProvider = provider;
        this.secondProvider = provider2;
        this.thirdProvider = provider3;
    }

    @Override
    public final Object get() {
        // Dependencies are fetched in constructor-argument order. Whether each is shared or new
        // depends on how its provider is bound.
        MeetingMessageStore meetingMessageStore = this.firstProvider.get();
        MeetingStateHolder meetingStateHolder = this.secondProvider.get();
        CallRatingStore callRatingStore = this.thirdProvider.get();
        return new MeetingConfigInteractor(meetingMessageStore, meetingStateHolder, callRatingStore);
    }
}
