/*
 * Listener registered by both Hilt_AccountManagerLoginActivity constructors; on context
 * availability it calls the activity's inject, whose own flag keeps repeated calls from injecting
 * twice.
 */
package net.evvotec.anymeeting.ui.features.accountmanager;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

final class AccountManagerLoginInjectCallback implements OnContextAvailableListener {
    final Hilt_AccountManagerLoginActivity activity;

    AccountManagerLoginInjectCallback(Hilt_AccountManagerLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        this.activity.inject();
    }
}
