/*
 * Holds only the context passed to its constructor, keeping it for the object's whole lifetime.
 */
package meetingtype;

import android.content.Context;

/**
 * The meeting-type helper the full-screen view is given, built on the app context
 * (MeetingComponentImpl.inject).
 */
public final class MeetingTypeProvider {
    private final Context context;

    public MeetingTypeProvider(Context context) {
        this.context = context;
    }
}
