/*
 * Inflates the mute indicator layout, attaches it to the given parent and keeps only its
 * LinearLayout root. The child with ID textView must exist but is not exposed, so callers reach it
 * through getRoot().
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class MuteIndicatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private MuteIndicatorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MuteIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent supplies layout params, and the next line attaches the view.
    View root = inflater.inflate(R.layout.view_mute_indicator, parent, false);
    // The view is attached here, so callers must not add getRoot() to a parent again.
    parent.addView(root);
    // The cast runs before the lookup, so a root that is not a LinearLayout fails with
    // ClassCastException before any missing-ID check.
    LinearLayout top = (LinearLayout) root;
    int id;
    missingId: {
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(root, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when textView exists, though the binding keeps just the root.
      return new MuteIndicatorBinding(top);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
