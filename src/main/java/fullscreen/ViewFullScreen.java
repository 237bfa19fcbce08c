/*
 * Plain holder of public, mutable fields that an injector assigns from outside. The class has no
 * constructor logic or methods, so every field stays null until it is assigned, and code that
 * reads the fields must run after injection.
 */
package fullscreen;

import am.webrtc.EglBase;
import app.meeting.MeetingController;
import meeting.chat.data.PinControllerProvider;
import meeting.config.MeetingStateStore;
import meeting.config.MeetingViewModel;
import meetingtype.MeetingTypeProvider;
import messages.ExitMessageBuilder;
import notificationui.NotificationFactoryProvider;

/**
 * The full-screen meeting view's injected dependencies; MeetingComponentImpl.inject(ViewFullScreen)
 * fills them.
 */
public class ViewFullScreen {
    public EglBase eglBase;
    public MeetingStateStore viewModel;
    public MeetingViewModel sessionMonitor;
    public PinControllerProvider eventNotifier;
    public MeetingController pinStateHolder;
    public ExitMessageBuilder exitMessageBuilder;
    public MeetingTypeProvider meetingTypeProvider;
    public NotificationFactoryProvider meetingOptionController;
}
