/*
 * Inflates fragment_screen_share_out unattached and binds only its screenShareStop text view,
 * after confirming that hintImage, hintSubtitle and hintTitle are also present. The lookups run in
 * that order, and the first missing one raises a NullPointerException carrying its resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class ScreenShareOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView screenShareStop;

  private ScreenShareOutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView screenShareStop) {
    this.rootView = rootView;
    this.screenShareStop = screenShareStop;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenShareOutBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.fragment_screen_share_out, null, false);
    int id;
    missingId: {
      id = R.id.hintImage;
      // The three hint views are required by inflate but not stored, so callers cannot reach them
      // through this binding.
      ImageView hintImage = (ImageView) ViewBindings.findChildViewById(root, id);
      if (hintImage == null) {
        break missingId;
      }

      id = R.id.hintSubtitle;
      TextView hintSubtitle = (TextView) ViewBindings.findChildViewById(root, id);
      if (hintSubtitle == null) {
        break missingId;
      }

      id = R.id.hintTitle;
      TextView hintTitle = (TextView) ViewBindings.findChildViewById(root, id);
      if (hintTitle == null) {
        break missingId;
      }

      id = R.id.screenShareStop;
      TextView screenShareStop = (TextView) ViewBindings.findChildViewById(root, id);
      if (screenShareStop == null) {
        break missingId;
      }

      // The root is cast here, so a layout whose top element is not a ConstraintLayout fails with
      // ClassCastException only after all four lookups pass.
      return new ScreenShareOutBinding((ConstraintLayout) root, screenShareStop);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
