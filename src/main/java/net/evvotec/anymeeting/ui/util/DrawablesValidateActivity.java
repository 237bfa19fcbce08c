/*
 * Shows a CorruptedAppDialog as soon as the activity is created, with no other content.
 */
package net.evvotec.anymeeting.ui.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.renvemex.CorruptedAppDialog;

public final class DrawablesValidateActivity extends AppCompatActivity {
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The tag lets the fragment manager find this dialog again later.
        new CorruptedAppDialog().show(getSupportFragmentManager(), "ReinstallDialogFragment");
    }
}
