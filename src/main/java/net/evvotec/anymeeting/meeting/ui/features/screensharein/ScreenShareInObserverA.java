/*
 * Pushes LiveData values into a screen share binding, one Observer class serving two streams. The
 * caseId fixed at construction decides whether a value sets the drawing view's stroke color or the
 * shown user name.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein;

import androidx.lifecycle.Observer;

import app.databinding.ScreenShareBinding;

public final class ScreenShareInObserverA implements Observer {
    public final int caseId;
    public final ScreenShareBinding binding;

    public ScreenShareInObserverA(ScreenShareBinding screenShareBinding, int i) {
        this.caseId = i;
        this.binding = screenShareBinding;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Only caseId 0 expects an Integer color. Any other id, negative or larger, takes the
        // default branch and expects a String, which both the user name and its placeholder
        // receive, so the two views show the same text.
        switch (this.caseId) {
            case 0:
                this.binding.drawingView.setStrokeColor((Integer) obj);
                break;
            default:
                this.binding.userName.setText((String) obj);
                this.binding.placeholderUserName.setText((String) obj);
                break;
        }
    }
}
