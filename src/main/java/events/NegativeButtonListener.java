/*
 * Reject-button listener for AlertDialogHelper dialogs: each click dispatches an
 * ALERT_DIALOG_NEG_BUTTON_SELECTED event carrying the payload to that type's subscribers.
 */
package events;

import android.content.DialogInterface;

import java.util.Objects;

public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    public final Object payload;
    public final AlertDialogHelper dispatcher;

    public NegativeButtonListener(AlertDialogHelper dispatcher, Object payload) {
        this.dispatcher = dispatcher;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AlertDialogHelper helper = this.dispatcher;
        Object data = this.payload;
        Objects.requireNonNull(helper);
        try {
            Event event = Event.create(Event.EventType.ALERT_DIALOG_NEG_BUTTON_SELECTED);
            event.withData(data);
            helper.dispatch(event);
        } catch (ThreadDeath death) {
            throw death;
        } catch (Throwable throwable) {
            HeapCrashHandler.reportCrash(throwable);
        }
    }
}
