/*
 * Shows Accept/Reject alert dialogs on the most recently started activity and turns button presses
 * into alert-dialog events for subscribers. The singleton learns its activity through onEvent: a
 * started activity becomes current, and a stopped one is cleared only if it is still the current
 * one.
 */
package events;

import android.app.Activity;
import android.app.AlertDialog;

public final class AlertDialogHelper implements EventDispatcher, EventSubscriber {
    public static AlertDialogHelper INSTANCE = new AlertDialogHelper();

    private Activity activity = null;

    /**
     * Returns false without showing anything when no activity is attached; the payload becomes the
     * data of whichever button event is dispatched.
     */
    public final boolean showAcceptRejectDialog(String message, Object payload) {
        if (activity == null) {
            return false;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("Reject", new NegativeButtonListener(this, payload))
                .setPositiveButton("Accept", new DialogClickListener(this, payload, 0))
                .create();
        dialog.show();
        return true;
    }

    @Override
    public final void onEvent(Event event) {
        final Activity eventActivity = (Activity) event.getData();

        switch (event.getType()) {
            case ACTIVITY_STARTED: {
                activity = eventActivity;
                break;
            }
            case ACTIVITY_STOPPED: {
                if (activity == eventActivity) {
                    activity = null;
                }
                break;
            }
            default:
                break;
        }
    }
}
