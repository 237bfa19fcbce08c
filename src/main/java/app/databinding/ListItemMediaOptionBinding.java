/*
 * Inflates or binds one media-option row and exposes its five child views as typed fields. Both
 * inflate overloads end in bind, which looks up each required child by id in a fixed order and
 * builds the binding only when every child is found. The root stays private and is handed out
 * through getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

/**
 * Binding for list_item_media_option: one row of the media options list.
 */
public final class ListItemMediaOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView checkBox;

  @NonNull
  public final View divider;

  @NonNull
  public final View newModeIndicator;

  private ListItemMediaOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView text, @NonNull ImageView checkBox, @NonNull View divider, @NonNull View newModeIndicator) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
    this.checkBox = checkBox;
    this.divider = divider;
    this.newModeIndicator = newModeIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMediaOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no LayoutParams from a parent, and the row comes back
    // unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMediaOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, even when attachToParent is true, so inflate returns the row's own
    // root rather than the parent; the row is then added by hand below.
    View root = inflater.inflate(R.layout.list_item_media_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMediaOptionBinding bind(@NonNull View rootView) {
    // Holds the id last looked up, so after a break it names the first child that was not found.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.checkBox;
      ImageView checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.newModeIndicator;
      View newModeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newModeIndicator == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root itself must be a LinearLayout, or
      // the cast throws.
      return new ListItemMediaOptionBinding((LinearLayout) rootView, icon, text, checkBox, divider, newModeIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

