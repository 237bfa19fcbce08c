/*
 * Binds list_item_emoji with one lookup, emojiIcon, below a LinearLayout root. That root is
 * exposed twice, as getRoot() and as linearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

/**
 * Binding for list_item_emoji: one emoji of the reactions grid.
 */
public final class ListItemEmojiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView emojiIcon;

  /**
   * The root row itself, which carries the id linearLayout.
   */
  @NonNull
  public final LinearLayout linearLayout;

  private ListItemEmojiBinding(@NonNull LinearLayout rootView, @NonNull ImageView emojiIcon) {
    this.rootView = rootView;
    this.emojiIcon = emojiIcon;
    // Assigned from the root rather than looked up, because findChildViewById searches only below
    // the root.
    this.linearLayout = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemEmojiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives the root layout params without
    // adding it; the root is added only when attachToParent asks.
    View root = inflater.inflate(R.layout.list_item_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemEmojiBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block jumps to the throw on a failed lookup; with a single id tried, the
    // message can only name emojiIcon.
    missingId: {
      id = R.id.emojiIcon;
      ImageView emojiIcon = ViewBindings.findChildViewById(rootView, id);
      if (emojiIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ListItemEmojiBinding((LinearLayout) rootView, emojiIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

