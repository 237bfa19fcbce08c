/*
 * Applies toolbar LiveData values directly to the views of the fragment's current ToolbarBinding2,
 * which is fetched anew on each change. caseId 0 crossfades the annotation button, 1 enables or
 * disables the lock, 2 switches between the connecting progress and the talking indicator, and
 * higher ids dismiss the popup.
 */
package net.evvotec.anymeeting.meeting.ui.features.toolbar;

import androidx.core.view.ViewKt;
import androidx.lifecycle.Observer;

import app.databinding.ToolbarBinding2;
import util.DeviceKtKt;

public final class ToolbarObserverD implements Observer {
    public final int caseId;
    public final ToolbarFragment fragment;

    public ToolbarObserverD(ToolbarFragment toolbarFragment, int i) {
        this.caseId = i;
        this.fragment = toolbarFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The binding is read on every call, so a null binding makes cases 0 to 2 do nothing
        // instead of throwing.
        ToolbarBinding2 binding = this.fragment.getBinding();
        switch (this.caseId) {
            case 0:
                if (binding != null) {
                    binding.annotationButton.crossfade((Boolean) obj);
                }
                break;
            case 1:
                if (binding != null) {
                    binding.lock.setEnabled((Boolean) obj);
                }
                break;
            case 2:
                if (binding != null) {
                    ViewKt.setVisible(binding.connectingProgress, (Boolean) obj);
                    // The talking indicator shows only on a tablet while not connecting. With obj
                    // true the indicator is hidden and the progress shown. With false the progress
                    // hides, and the indicator shows if isTablet returns true.
                    ViewKt.setVisible(binding.toolbarTalkingIndicator, !(Boolean) obj && DeviceKtKt.isTablet(this.fragment));
                }
                break;
            // Ids 3 and above all dismiss the popup when the observed Boolean is true.
            default:
                // Boolean.TRUE.equals treats null and non-Boolean values as false. getPopup is
                // called twice, so the null check and the dismiss each read the fragment's current
                // popup.
                if (Boolean.TRUE.equals(obj) && this.fragment.getPopup() != null) {
                    this.fragment.getPopup().dismiss();
                }
                break;
        }
    }
}
