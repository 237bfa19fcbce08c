/*
 * Click listener shared by two dialogs, with kind choosing the behaviour: kind 0 treats target as
 * an AlertDialogHelper and dispatches a positive-button event carrying value, while any other kind
 * passes target and value to DurationPickerDialog.onPositiveClick as the dialog and its
 * NumberPicker.
 */
package events;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.meeting.ui.DurationPickerDialog;

import java.util.Objects;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object value;
    public final Object target;
    public final int kind;

    public DialogClickListener(Object target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Target and value are untyped, so a kind that doesn't match the objects shows up only as
        // a ClassCastException at click time.
        switch (kind) {
            case 0: {
                AlertDialogHelper helper = (AlertDialogHelper) this.target;
                Object data = this.value;
                Objects.requireNonNull(helper);
                try {
                    Event event = Event.create(Event.EventType.ALERT_DIALOG_POS_BUTTON_SELECTED);
                    event.withData(data);
                    helper.dispatch(event);
                } catch (ThreadDeath death) {
                    throw death;
                } catch (Throwable throwable) {
                    HeapCrashHandler.reportCrash(throwable);
                }
                break;
            }

            default:
                DurationPickerDialog.onPositiveClick((DurationPickerDialog) this.target, (NumberPicker) this.value);
        }
    }
}
