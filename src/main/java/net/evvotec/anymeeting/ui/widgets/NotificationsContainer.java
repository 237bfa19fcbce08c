/*
 * Shows one toast notification at a time in a vertical, centred column. showNotification swaps the
 * current toast for a new one built from the notification's type and data, wires up its action
 * buttons, and fades it in when the type changes. Passing null animates the current toast away
 * instead. The last shown ToastMessage is kept so that repeated calls with an equal message do
 * nothing.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.Objects;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.notifications.ChatMessage;
import net.evvotec.anymeeting.meeting.ui.notifications.JoinRequest;
import net.evvotec.anymeeting.meeting.ui.notifications.ToastMessage;
import net.evvotec.anymeeting.ui.util.extensions.ViewUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationsContainer extends LinearLayout {

    /**
     * Optional receiver for toast button actions; it may stay null.
     */
    @Nullable
    private ToastActionListener listener;

    /**
     * Last notification passed to showNotification, compared with Objects.equals to skip repeats.
     */
    @Nullable
    private ToastMessage notification;

    public NotificationsContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Passes this as parent so the toast gets fitting layout params, but with attach false so the
     * caller decides when to add it.
     */
    private final View inflate2(@LayoutRes int res) {
        return LayoutInflater.from(getContext()).inflate(res, this, false);
    }

    @Nullable
    public final ToastActionListener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable ToastActionListener listener) {
        this.listener = listener;
    }

    public final void showNotification(@Nullable ToastMessage notification) {
        // An equal message, including null after null, leaves the current toast untouched.
        if (Objects.equals(this.notification, notification)) {
            return;
        }

        ToastMessage previous = this.notification;

        // Computed before the field is overwritten. Two nulls count as the same type, while null
        // to non-null counts as a change, so a first toast fades in.
        boolean isSameType = Objects.equals(previous != null ? previous.getType() : null,
                notification != null ? notification.getType() : null);

        this.notification = notification;

        boolean isEmpty = notification == null;
        if (isEmpty) {
            // Only the first child is animated out; it goes to ViewUtils.animateRemove along with
            // a RemoveAfterAnimation built from that view and this container.
            View oldView = getChildAt(0);
            if (oldView != null) {
                ViewUtils.animateRemove(oldView, new RemoveAfterAnimation(oldView, this));
            }
        } else {
            // A replacing toast drops the old one at once, with no exit animation.
            removeAllViews();
        }

        if (notification != null) {
            View view;
            // Switching on ordinal ties each layout to the declaration order of ToastMessage.Type,
            // so reordering that enum changes which toast each type gets. Ordinals 0, 4 and 11 use
            // the red toast, 7 the join request, 8 the volume toast, 12 the chat message, and
            // every other value the gray toast.
            switch (notification.getType().ordinal()) {
                case 0:
                case 4:
                case 11: {
                    view = inflate2(R.layout.toast_red);
                    TextView textView = view.findViewById(R.id.text);
                    Object data = notification.getData();
                    // Data of any other type leaves the text null rather than failing.
                    textView.setText(data instanceof String ? (String) data : null);
                    break;
                }
                case 7: {
                    Object data = notification.getData();
                    // A missing or differently typed payload yields a null name and a null avatar.
                    JoinRequest joinRequest = data instanceof JoinRequest ? (JoinRequest) data : null;
                    view = inflate2(R.layout.toast_join_request);
                    TextView subtitle = view.findViewById(R.id.subtitle);
                    subtitle.setText(joinRequest != null ? joinRequest.getName() : null);
                    ImageView avatar = view.findViewById(R.id.avatar);
                    ViewUtils.loadAvatar(avatar, joinRequest != null ? joinRequest.getAvatar() : null);
                    break;
                }
                case 8: {
                    view = inflate2(R.layout.toast_volume);
                    ImageView toastImage = view.findViewById(R.id.toastImage);
                    if (toastImage != null) {
                        Object data = notification.getData();
                        Integer imageRes = data instanceof Integer ? (Integer) data : null;
                        // A non-Integer payload falls back to resource id 0.
                        toastImage.setImageResource(imageRes != null ? imageRes : 0);
                    }
                    break;
                }
                case 12: {
                    Object data = notification.getData();
                    ChatMessage chatMessage = data instanceof ChatMessage ? (ChatMessage) data : null;
                    view = inflate2(R.layout.toast_chat_message);
                    TextView title = view.findViewById(R.id.title);
                    title.setText(chatMessage != null ? chatMessage.getTitle() : null);
                    TextView subtitle = view.findViewById(R.id.subtitle);
                    subtitle.setText(chatMessage != null ? chatMessage.getText() : null);
                    View messageDirection = view.findViewById(R.id.messageDirection);
                    // The direction marker shows only for private chat messages.
                    messageDirection.setVisibility(
                            (chatMessage != null && chatMessage.isPrivate()) ? View.VISIBLE : View.GONE);
                    ImageView avatar = view.findViewById(R.id.avatar);
                    ViewUtils.loadAvatar(avatar, chatMessage != null ? chatMessage.getAvatar() : null);
                    break;
                }
                default: {
                    view = inflate2(R.layout.toast_gray);
                    TextView textView = view.findViewById(R.id.text);
                    Object data = notification.getData();
                    textView.setText(data instanceof String ? (String) data : null);
                    break;
                }
            }

            // Each action id found in the inflated toast gets a click handler carrying the id,
            // this container, the toast view and the notification. Ids absent from that layout are
            // skipped.
            Integer[] buttonIds = notification.getActionIds();
            if (buttonIds != null) {
                for (final int buttonId : buttonIds) {
                    View button = view.findViewById(buttonId);
                    if (button != null) {
                        button.setOnClickListener(
                                new ToastActionClickListener(buttonId, this, view, notification));
                    }
                }
            }

            addView(view);
            // A replacement of the same type appears at full alpha at once; only a change of type
            // fades in.
            if (!isSameType) {
                // Fade the toast in when the notification type changes
                view.setAlpha(0f);
                view.animate().alpha(1f).start();
            }
        }
    }

    /**
     * Callback for toast button taps, given the notification type and the id of the tapped view.
     */
    public interface ToastActionListener {

        void onToastAction(@NotNull ToastMessage.Type type, int viewId);
    }
}
