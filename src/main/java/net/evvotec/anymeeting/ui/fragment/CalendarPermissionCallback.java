/*
 * Reacts to the outcome of the calendar permission request made by HomeFragment. On denial it
 * shows a dialog whose settings button leads to this app's system details page. On grant it starts
 * a new meeting with no preset code, email or name.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import g.s.c.k;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.PermissionCallback;
import net.evvotec.anymeeting.ui.util.extensions.CancelClickListener;

public final class CalendarPermissionCallback implements PermissionCallback {
    final Fragment fragment;
    final HomeFragment homeFragment;

    public CalendarPermissionCallback(Fragment fragment, HomeFragment homeFragment) {
        this.fragment = fragment;
        this.homeFragment = homeFragment;
    }

    @Override
    public void onPermissionDenied(int i) {
        // The app name fills the format placeholder of the denial message resource whose id
        // arrives as i.
        String string = this.fragment.getString(R.string.app_name);
        k.d(string, "getString(R.string.app_name)");
        Activity activity = this.fragment.getActivity();
        // With no attached activity there is nowhere to show the dialog, so the denial is then
        // dropped without any feedback.
        if (activity != null) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            k.d(activity, "it");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), (String) null));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            builder.f(this.fragment.getString(i, new Object[]{string}));
            // The settings listener is given the prepared intent, this callback, the message id
            // and the app name.
            builder.k(R.string.dialog_settings_btn, new CalendarSettingsClickListener(intent, this, i, string));
            builder.g(R.string.cancel, CancelClickListener.INSTANCE);
            builder.a().show();
        }
    }

    @Override
    public void onPermissionGranted() {
        HomeFragment.getMeetingViewModel(this.homeFragment).startNewMeeting((String) null, (String) null, (String) null);
    }
}
