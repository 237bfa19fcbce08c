/*
 * Routes a dialog button click to one of two handlers chosen by mode, passing the stored owner and
 * argument cast to the types each handler takes.
 */
package net.evvotec.anymeeting.common.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import net.evvotec.anymeeting.common.ui.dialog.PasswordDialogFragment;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object argument;

    public DialogButtonClickListener(Object owner, Object argument, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            // Mode 0 expects owner to be a Fragment and argument an Intent. Any other mode expects
            // an EditText and a PasswordDialogFragment, and a mismatch throws ClassCastException.
            case 0:
                PermissionsKt.openAppSettings((Fragment) this.owner, (Intent) this.argument, dialog, which);
                return;
            default:
                PasswordDialogFragment.onJoinClicked((EditText) this.owner, (PasswordDialogFragment) this.argument, dialog, which);
                return;
        }
    }
}
