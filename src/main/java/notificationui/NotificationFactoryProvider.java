/*
 * Keeps the context it is constructed with in a final field and exposes no methods of its own.
 */
package notificationui;

import android.content.Context;

/**
 * The meeting-option helper the full-screen view is given, built on the app context
 * (MeetingComponentImpl.inject).
 */
public final class NotificationFactoryProvider {
    private final Context context;

    public NotificationFactoryProvider(Context context) {
        this.context = context;
    }
}
