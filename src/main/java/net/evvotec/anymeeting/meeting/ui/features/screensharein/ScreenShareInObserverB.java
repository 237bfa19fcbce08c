/*
 * Routes LiveData values into the screen share video view. With caseId 0 each VideoData is bound
 * to the view; with any other id a true Boolean resets the view's first frame.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein;

import androidx.lifecycle.Observer;

import app.databinding.ScreenShareBinding;
import meeting.video.state.VideoData;

public final class ScreenShareInObserverB implements Observer {
    public final int caseId;
    public final ScreenShareBinding binding;

    public ScreenShareInObserverB(ScreenShareBinding screenShareBinding, int i) {
        this.caseId = i;
        this.binding = screenShareBinding;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.caseId) {
            case 0:
                // The second argument passed to bindVideo is false on every call from here.
                this.binding.videoView.bindVideo((VideoData) obj, false);
                break;
            default:
                // The cast unboxes the value, so a null throws NullPointerException. A false value
                // does nothing, so only true values reset the first frame.
                if ((Boolean) obj) {
                    this.binding.videoView.resetFirstFrame();
                }
                break;
        }
    }
}
