/*
 * Shared dialog click listener that cancels the dialog whichever button index is clicked, so any
 * cancel listener on the dialog runs.
 */
package app.meeting.ui;

import android.content.DialogInterface;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {
    public static final CancelOnClickListener INSTANCE = new CancelOnClickListener();

    private CancelOnClickListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultIndex = DurationPickerDialog.DEFAULT_INDEX;
        dialog.cancel();
    }
}
