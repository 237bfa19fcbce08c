package app.notes;

import android.webkit.ValueCallback;

import net.evvotec.anymeeting.meeting.ui.features.notes.view.NotesWebView;

/**
 * Shared stateless callback for script results: the received string is discarded and only
 * NotesWebView.DEFAULT_INT is read.
 */
public final class NotesValueCallback implements ValueCallback<String> {

    public static final NotesValueCallback INSTANCE = new NotesValueCallback();

    private NotesValueCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
        // The received value is ignored; only the static field is read.
        int value = NotesWebView.DEFAULT_INT;
    }
}
