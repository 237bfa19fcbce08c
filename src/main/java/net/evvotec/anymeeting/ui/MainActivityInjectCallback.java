/*
 * Context-available listener that Hilt_MainActivity registers in its constructor; when a context
 * arrives it triggers the activity's one-time inject, so injection happens as soon as a context
 * exists.
 */
package net.evvotec.anymeeting.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

final class MainActivityInjectCallback implements OnContextAvailableListener {
    final Hilt_MainActivity activity;

    MainActivityInjectCallback(Hilt_MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        this.activity.inject();
    }
}
