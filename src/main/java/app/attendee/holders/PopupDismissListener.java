/*
 * Forwards a PopupMenu dismissal to the static JoinRequestOptionsViewHolder.onPopupDismissed,
 * passing the holder given at construction and ignoring the dismissed menu itself.
 */
package app.attendee.holders;

import android.widget.PopupMenu;

public final class PopupDismissListener implements PopupMenu.OnDismissListener {
    public final JoinRequestOptionsViewHolder controller;

    public PopupDismissListener(JoinRequestOptionsViewHolder controller) {
        this.controller = controller;
    }

    @Override
    public final void onDismiss(PopupMenu popupMenu) {
        JoinRequestOptionsViewHolder.onPopupDismissed(this.controller);
    }
}
