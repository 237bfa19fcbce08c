/*
 * Holds direct references to the views of a chat recipient row or, through its second constructor,
 * a user chat message row. inflate builds the recipient row from its layout and finds five child
 * views by ID. If any of them is absent, it throws with that view's resource name; otherwise it
 * tags the binding with variant 1. The message constructor leaves the avatar, crown and progress
 * fields null, and the recipient constructor leaves the three message fields null, so readers must
 * check variant or null first. getRoot and getRootLayout return the same root view for every
 * variant.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

/**
 * Binds a chat recipient list item.
 */
public final class ChatRecipientBinding implements ViewBinding {
  // Tells which of the layouts sharing this binding class is bound.
  public final int variant;

  /**
   * Root returned by both getRootLayout and getRoot, whatever variant holds.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Null for bindings from the message constructor, as are attendeeHostCrown and joinProgress.
   */
  public final ImageView attendeeAvatar;

  public final ImageView attendeeHostCrown;

  /**
   * Set by both constructors, so it is never left null like the fields around it.
   */
  @NonNull
  public final TextView attendeeLetters;

  @NonNull
  public final TextView attendeeName;

  public final ProgressBar joinProgress;

  // The user chat message (variant 2) has these instead of the avatar, crown and progress; its
  // message text is attendeeLetters.
  public final TextView messageDirection;

  public final TextView messageTime;

  public final TextView privateChatMark;

  /**
   * Public, so code outside inflate can build one with any variant value.
   */
  public ChatRecipientBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView attendeeAvatar, @NonNull ImageView attendeeHostCrown,
      @NonNull TextView attendeeLetters, @NonNull TextView attendeeName,
      @NonNull ProgressBar joinProgress, int variant) {
    // Stored as given with no range check; getRoot accepts any value.
    this.variant = variant;
    this.rootLayout = rootLayout;
    this.attendeeAvatar = attendeeAvatar;
    this.attendeeHostCrown = attendeeHostCrown;
    this.attendeeLetters = attendeeLetters;
    this.attendeeName = attendeeName;
    this.joinProgress = joinProgress;
    // Recipient rows carry no message views, so these three fields stay null here.
    this.messageDirection = null;
    this.messageTime = null;
    this.privateChatMark = null;
  }

  /**
   * The user chat message item (list_item_user_chat_message), as the chat adapter builds it.
   */
  public ChatRecipientBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView attendeeName,
      @NonNull TextView messageDirection, @NonNull TextView messageText,
      @NonNull TextView messageTime, @NonNull TextView privateChatMark, int variant) {
    this.variant = variant;
    this.rootLayout = rootLayout;
    this.attendeeAvatar = null;
    this.attendeeHostCrown = null;
    // There is no separate message text field; the text view goes into attendeeLetters.
    this.attendeeLetters = messageText;
    this.attendeeName = attendeeName;
    this.joinProgress = null;
    this.messageDirection = messageDirection;
    this.messageTime = messageTime;
    this.privateChatMark = privateChatMark;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    // Every branch returns the same field, so the result does not depend on variant; variant 2
    // falls to default and still gets rootLayout.
    switch (variant) {
      case 0:
        return rootLayout;
      case 1:
        return rootLayout;
      default:
        return rootLayout;
    }
  }

  @Override
  @NonNull
  public View getRoot() {
    // Delegates to getRootLayout, so ViewBinding callers get the same root for every variant.
    switch (variant) {
      case 0:
        return getRootLayout();
      case 1:
        return getRootLayout();
      default:
        return getRootLayout();
    }
  }

  @NonNull
  public static ChatRecipientBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Passing parent lets the row take layout params from it, while attachToRoot false leaves
    // adding the row to the caller.
    View root = inflater.inflate(R.layout.list_item_chat_recipient, parent, false);
    // Set before each lookup, so after a break it still holds the ID of the view that was missing.
    int id;
    missingId: {
      id = R.id.attendeeAvatar;
      ImageView attendeeAvatar = ViewBindings.findChildViewById(root, id);
      if (attendeeAvatar == null) {
        break missingId;
      }

      id = R.id.attendeeHostCrown;
      ImageView attendeeHostCrown = ViewBindings.findChildViewById(root, id);
      if (attendeeHostCrown == null) {
        break missingId;
      }

      id = R.id.attendeeLetters;
      TextView attendeeLetters = ViewBindings.findChildViewById(root, id);
      if (attendeeLetters == null) {
        break missingId;
      }

      id = R.id.attendeeName;
      TextView attendeeName = ViewBindings.findChildViewById(root, id);
      if (attendeeName == null) {
        break missingId;
      }

      id = R.id.joinProgress;
      ProgressBar joinProgress = ViewBindings.findChildViewById(root, id);
      if (joinProgress == null) {
        break missingId;
      }

      // Reached only when all five views exist. The ConstraintLayout cast throws
      // ClassCastException if the layout's root has another type.
      return new ChatRecipientBinding((ConstraintLayout) root, attendeeAvatar, attendeeHostCrown,
          attendeeLetters, attendeeName, joinProgress, 1);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
