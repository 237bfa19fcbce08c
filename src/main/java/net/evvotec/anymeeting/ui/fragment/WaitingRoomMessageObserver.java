/*
 * A single stateless instance is shared by every fragment that registers it, because it keeps no
 * reference to a view or fragment.
 */
package net.evvotec.anymeeting.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.Iterator;
import java.util.List;

import net.evvotec.anymeeting.common.Resource;
import net.evvotec.anymeeting.meeting.model.toast.ToastMessage;

/**
 * Marks messages sent to the waiting room as handled.
 */
final class WaitingRoomMessageObserver<T> implements Observer {
    public static final WaitingRoomMessageObserver instance = new WaitingRoomMessageObserver();

    WaitingRoomMessageObserver() {
    }

    @Override
    public void onChanged(Object o) {
        List<? extends Resource<? extends ToastMessage>> list = (List<? extends Resource<? extends ToastMessage>>) o;
        Iterator<? extends Resource<? extends ToastMessage>> it = list.iterator();
        while (it.hasNext()) {
            Resource<? extends ToastMessage> next = it.next();
            // Each resource's data is cast to ToastMessage, and only waiting-room messages are
            // flagged; other types are left unchanged, and an empty list changes nothing.
            if (((ToastMessage) next.getData()).getType() == ToastMessage.MessageType.MESSAGE_TO_WAITING_ROOM) {
                next.setHandled(true);
            }
        }
    }
}
