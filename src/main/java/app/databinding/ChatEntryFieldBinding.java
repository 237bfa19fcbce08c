/*
 * Binds the chat entry bar inside a view that has already been inflated, rather than inflating
 * one. It holds the text field, send button, a ConstraintLayout Group for the private-recipient
 * board, its label views and a tap area for choosing a new recipient. Seven lookups must all
 * succeed, and six of the results are kept.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class ChatEntryFieldBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final EditText chatEntryFieldEditText;
    public final TextView privateLabel;
    /**
     * A Group holds no children itself; it references views by id so that their visibility can be
     * switched together.
     */
    public final Group privateRecipientBoard;
    public final TextView recipientNameLabel;
    /**
     * This area is held as a plain View, so the layout may use any view type for it.
     */
    public final View selectNewRecipientArea;
    public final ImageView sendButton;

    private ChatEntryFieldBinding(ConstraintLayout constraintLayout, EditText chatEntryFieldEditText, TextView privateLabel, Group privateRecipientBoard, TextView recipientNameLabel, View selectNewRecipientArea, ImageView sendButton) {
        this.rootView = constraintLayout;
        this.chatEntryFieldEditText = chatEntryFieldEditText;
        this.privateLabel = privateLabel;
        this.privateRecipientBoard = privateRecipientBoard;
        this.recipientNameLabel = recipientNameLabel;
        this.selectNewRecipientArea = selectNewRecipientArea;
        this.sendButton = sendButton;
    }

    /**
     * rootView must be the ConstraintLayout that contains these ids. It is cast only at the end,
     * after every child has been found.
     */
    public static ChatEntryFieldBinding bind(View rootView) {
        int i = R.id.chatEntryFieldEditText;
        EditText editText2 = (EditText) ViewBindings.findChildViewById(rootView, i);
        if (editText2 != null) {
            i = R.id.privateLabel;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, i);
            if (textView != null) {
                i = R.id.privateRecipientBoard;
                Group group = (Group) ViewBindings.findChildViewById(rootView, i);
                if (group != null) {
                    i = R.id.recipientNameLabel;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, i);
                    if (textView2 != null) {
                        // recipientPrefix must exist in the layout or bind throws, yet the view it
                        // finds is not stored in the binding.
                        i = R.id.recipientPrefix;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(rootView, i);
                        if (textView3 != null) {
                            i = R.id.selectNewRecipientArea;
                            View view = ViewBindings.findChildViewById(rootView, i);
                            if (view != null) {
                                i = R.id.sendButton;
                                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, i);
                                if (imageView != null) {
                                    return new ChatEntryFieldBinding((ConstraintLayout) rootView, editText2, textView, group, textView2, view, imageView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // i holds the id of the last lookup attempted, which is the first one that came back null.
        // For example, if sendButton is missing, the message names sendButton.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
