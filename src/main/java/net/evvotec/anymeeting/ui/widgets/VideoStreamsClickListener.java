/*
 * Sends a click to the static increment or decrement of the owning VideoStreamsSettingView, chosen
 * by the action code fixed at construction.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.view.View;

/**
 * Click handler of the minus (action 0) and plus (action 1) buttons.
 */
public final class VideoStreamsClickListener implements View.OnClickListener {

    public final int action;
    public final Object owner;

    public VideoStreamsClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int currentAction = action;
        if (currentAction != 0) {
            if (currentAction != 1) {
                // Any action code other than 0 or 1 ends the click by throwing
                // NullPointerException.
                throw  null;
            } else {
                // owner is cast on every click, so it has to be a VideoStreamsSettingView.
                VideoStreamsSettingView.increment((VideoStreamsSettingView) this.owner);
            }
        } else {
            VideoStreamsSettingView.decrement((VideoStreamsSettingView) this.owner);
        }
    }
}
