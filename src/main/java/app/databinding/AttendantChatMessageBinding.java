/*
 * Inflates one chat message list item and holds its avatar, name, direction, text, time and
 * private-mark views. The item is inflated against the given parent but left unattached.
 * getRootLayout and getRoot return the same ConstraintLayout, one typed as ConstraintLayout and
 * the other as View.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class AttendantChatMessageBinding implements ViewBinding {
    public final ImageView attendeeAvatar;
    public final TextView attendeeName;
    public final TextView messageDirection;
    public final TextView messageText;
    public final TextView messageTime;
    public final TextView privateChatMark;
    private final ConstraintLayout rootView;

    /**
     * The arguments map one-to-one onto the public fields, avatar first. The five unnamed
     * TextViews must come in the order name, direction, text, time, private mark, because
     * same-typed arguments can be swapped without a compile error.
     */
    private AttendantChatMessageBinding(ConstraintLayout constraintLayout, ImageView imageView2, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        this.rootView = constraintLayout;
        this.attendeeAvatar = imageView2;
        this.attendeeName = textView;
        this.messageDirection = textView2;
        this.messageText = textView3;
        this.messageTime = textView4;
        this.privateChatMark = textView5;
    }

    /**
     * Passing viewGroup with attach set to false lets the root take layout params from the parent
     * without being added to it. The caller must add the returned root itself.
     */
    public static AttendantChatMessageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.list_item_attendant_chat_message, viewGroup, false);
        // The six lookups run in a nested order, and i is reassigned before each one. When a
        // lookup returns null, control falls through to the throw with that id: a missing
        // messageTime reports messageTime even though the four views before it were found.
        int i = R.id.attendeeAvatar;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.attendeeName;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                i = R.id.messageDirection;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView2 != null) {
                    i = R.id.messageText;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView3 != null) {
                        i = R.id.messageTime;
                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i);
                        if (textView4 != null) {
                            i = R.id.privateChatMark;
                            TextView textView5 = (TextView) ViewBindings.findChildViewById(view, i);
                            if (textView5 != null) {
                                // This cast assumes the layout's top element is a
                                // ConstraintLayout; any other root type throws a
                                // ClassCastException here.
                                return new AttendantChatMessageBinding((ConstraintLayout) view, imageView, textView, textView2, textView3, textView4, textView5);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public final ConstraintLayout getRootLayout() {
        return this.rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
