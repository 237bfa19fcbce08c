/*
 * Provider that assembles a MeetingInteractor from five injected providers: a call rating store, a
 * meeting repository, a message store, a state holder and a notification factory. Each get call
 * queries all five providers once and constructs a new interactor, so the interactor itself is
 * never reused across calls.
 */
package meeting.config;

import app.meeting.notification.MeetingNotificationFactory;

import app.meeting.state.CallRatingStore;
import app.meeting.state.MeetingMessageStore;
import app.meeting.state.MeetingRepository;
import app.meeting.state.MeetingStateHolder;

import javax.inject.Provider;

public final class ViewModelFactory2 implements Provider {
    private final Provider<CallRatingStore> firstProvider;
    private final Provider<MeetingRepository> secondProvider;
    private final Provider<MeetingMessageStore> thirdProvider;
    private final Provider<MeetingStateHolder> fourthProvider;
    private final Provider<MeetingNotificationFactory> fifthProvider;

    public ViewModelFactory2(Provider<CallRatingStore> provider, Provider<MeetingRepository> provider2, Provider<MeetingMessageStore> provider3, Provider<MeetingStateHolder> provider4, Provider<MeetingNotificationFactory> provider5) {
        this.firstProvider = provider;
        this.secondProvider = provider2;
        this.thirdProvider = provider3;
        this.fourthProvider = provider4;
        this.fifthProvider = provider5;
    }

    @Override
    public final Object get() {
        // Providers are queried in the same order as the constructor arguments. A scoped binding
        // yields a shared instance, and an unscoped one yields a new instance per call.
        CallRatingStore callRatingStore = this.firstProvider.get();
        MeetingRepository meetingRepository = this.secondProvider.get();
        MeetingMessageStore meetingMessageStore = this.thirdProvider.get();
        MeetingStateHolder meetingStateHolder = this.fourthProvider.get();
        MeetingNotificationFactory meetingNotificationFactory = this.fifthProvider.get();
        // The argument order must match MeetingInteractor's constructor. All five types differ, so
        // a swap fails to compile rather than mixing dependencies.
        return new MeetingInteractor(callRatingStore, meetingRepository, meetingMessageStore, meetingStateHolder, meetingNotificationFactory);
    }
}
