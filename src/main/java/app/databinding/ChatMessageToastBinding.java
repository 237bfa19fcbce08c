/*
 * Inflates the chat message toast layout and keeps typed references to its avatar image and three
 * text views. Unlike the button bindings, the parent may be null and the inflated root is never
 * added to it, so the caller decides where the view ends up. Children are resolved in a fixed
 * order and the first missing one aborts with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class ChatMessageToastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView messageDirection;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ChatMessageToastBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView messageDirection, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.messageDirection = messageDirection;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMessageToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The parent is only used for layout parameters here; with a null parent the root's own layout
    // attributes are not turned into parameters, and nothing is attached either way.
    View rootView = inflater.inflate(R.layout.toast_chat_message, parent, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.avatar;
      ImageView avatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.messageDirection;
      TextView messageDirection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageDirection == null) {
        break missingId;
      }

      // This cast sits after two lookups, so a missing avatar or message direction is reported
      // before a root of the wrong type would raise ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Argument order must match the constructor; subtitle and title are both TextView, so
      // swapping them would still compile.
      return new ChatMessageToastBinding(constraintLayout, avatar, messageDirection,
          subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If avatar and title are both absent, only avatar is reported, because the block is left at
    // the first failure.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
