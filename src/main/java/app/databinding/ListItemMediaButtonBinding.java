/*
 * Binds list_item_media_button: a FrameLayout root with one ImageView, which is looked up under
 * the id text and exposed under that name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

/**
 * Binding for list_item_media_button: one media button of the row; the view named text shows the icon.
 */
public final class ListItemMediaButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView text;

  private ListItemMediaButtonBinding(@NonNull FrameLayout rootView, @NonNull ImageView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMediaButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMediaButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives the root layout params without
    // adding it; the root is added only when attachToParent asks.
    View root = inflater.inflate(R.layout.list_item_media_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMediaButtonBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block jumps to the throw if the lookup fails, and id then holds the missing
    // text id for the message.
    missingId: {
      id = R.id.text;
      // findChildViewById is generic, so a view with id text that is not an ImageView throws
      // ClassCastException at this assignment.
      ImageView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new ListItemMediaButtonBinding((FrameLayout) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

