package messages;

/**
 * The leave-meeting message builder the full-screen view is given (MeetingComponentImpl.inject).
 */
public final class ExitMessageBuilder {
}
