/*
 * Reacts to the permission request that HomeFragment makes on first creation when its arguments
 * ask it to start a meeting. A denial shows a dialog whose settings button targets this app's
 * details page. A grant starts a new meeting prefilled from the fragment's navigation arguments.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import g.s.c.k;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallsHelper;
import net.evvotec.anymeeting.ui.util.PermissionCallback;
import net.evvotec.anymeeting.ui.util.extensions.CancelClickListener;

public final class StartMeetingPermissionCallback implements PermissionCallback {
    final Fragment fragment;
    final HomeFragment homeFragment;

    public StartMeetingPermissionCallback(Fragment fragment, HomeFragment homeFragment) {
        this.fragment = fragment;
        this.homeFragment = homeFragment;
    }

    @Override
    public void onPermissionDenied(int i) {
        // The app name fills the format placeholder of the message resource whose id the
        // permission helper passes as i.
        String string = this.fragment.getString(R.string.app_name);
        k.d(string, "getString(R.string.app_name)");
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            k.d(activity, "it");
            // The package URI points the settings screen at this app's own details page rather
            // than the general app list.
            intent.setData(Uri.fromParts("package", activity.getPackageName(), (String) null));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            builder.f(this.fragment.getString(i, new Object[]{string}));
            // The settings listener is given the prepared intent, this callback, the message id
            // and the app name.
            builder.k(R.string.dialog_settings_btn, new StartMeetingSettingsClickListener(intent, this, i, string));
            builder.g(R.string.cancel, CancelClickListener.INSTANCE);
            builder.a().show();
        }
    }

    @Override
    public void onPermissionGranted() {
        // The meeting code, email and name are each read from the HomeFragment arguments through
        // their argument-key resources. They are passed in that order as startNewMeeting's three
        // parameters, and are read when the grant arrives.
        HomeFragment.getMeetingViewModel(this.homeFragment).startNewMeeting(CallsHelper.getStringArgument(this.homeFragment.getArguments(), this.homeFragment.getContext(), R.string.arg_navigation_meeting_code), CallsHelper.getStringArgument(this.homeFragment.getArguments(), this.homeFragment.getContext(), R.string.arg_navigation_email), CallsHelper.getStringArgument(this.homeFragment.getArguments(), this.homeFragment.getContext(), R.string.arg_navigation_name));
    }
}
