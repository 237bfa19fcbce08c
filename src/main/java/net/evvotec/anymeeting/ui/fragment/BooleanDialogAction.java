/*
 * Reacts to confirm and warning dialog events from the meeting settings screen, and ignores the
 * event payload. The type code picks which dialog class to build. Each call first dismisses the
 * fragment's current dialog, then shows the new one through CallsHelper.showDialog, then records
 * it as the current dialog so the next dialog event can dismiss it.
 */
package net.evvotec.anymeeting.ui.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.ui.widgets.dialogs.ConfirmDialogFragment;
import net.evvotec.anymeeting.ui.widgets.dialogs.WarningDialogFragment;

public final class BooleanDialogAction extends Lambda implements Function1 {
    /**
     * 0 shows a ConfirmDialogFragment and 1 a WarningDialogFragment; any other value makes invoke
     * throw a NullPointerException.
     */
    public final int $type;

    public final Object fragment;

    public final Object invoke(Object p0) {
        switch ($type) {
            case 0: {
                MeetingSettingsFragment.dismissDialog((MeetingSettingsFragment) fragment);
                MeetingSettingsFragment dialogFragment = (MeetingSettingsFragment) fragment;
                ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                CallsHelper.showDialog(dialog, (MeetingSettingsFragment) fragment, null, null, 0, 14);
                MeetingSettingsFragment.setCurrentDialog(dialogFragment, dialog);
                return Unit.INSTANCE;
            }
            case 1: {
                MeetingSettingsFragment.dismissDialog((MeetingSettingsFragment) fragment);
                MeetingSettingsFragment dialogFragment = (MeetingSettingsFragment) fragment;
                WarningDialogFragment dialog = new WarningDialogFragment();
                CallsHelper.showDialog(dialog, (MeetingSettingsFragment) fragment, null, null, 0, 14);
                MeetingSettingsFragment.setCurrentDialog(dialogFragment, dialog);
                return Unit.INSTANCE;
            }
            default:
                throw null;
        }
    }

    /**
     * super(1) declares the lambda's single parameter; object must be a MeetingSettingsFragment,
     * since invoke casts it without a check.
     */
    public BooleanDialogAction(int i, Object object) {
        super(1);
        $type = i;
        fragment = object;
    }
}
