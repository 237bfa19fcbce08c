package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import d.e_2;
import i1.a_2;
import net.serverdata.newmeeting.R;

/**
 * Binding for fragment_screen_share_out; only the stop button is exposed to callers.
 */
public final class ScreenShareOutBinding implements a_2 {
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
      // The hint image, subtitle and title are verified but discarded, so the layout must keep all
      // three IDs.
      id = R.IdResources.hintImage;
      ImageView hintImage = (ImageView) e_2.f(root, id);
      if (hintImage == null) {
        break missingId;
      }

      id = R.IdResources.hintSubtitle;
      TextView hintSubtitle = (TextView) e_2.f(root, id);
      if (hintSubtitle == null) {
        break missingId;
      }

      id = R.IdResources.hintTitle;
      TextView hintTitle = (TextView) e_2.f(root, id);
      if (hintTitle == null) {
        break missingId;
      }

      id = R.IdResources.screenShareStop;
      TextView screenShareStop = (TextView) e_2.f(root, id);
      if (screenShareStop == null) {
        break missingId;
      }

      // Requires the layout's top element to be a ConstraintLayout, otherwise the cast throws.
      return new ScreenShareOutBinding((ConstraintLayout) root, screenShareStop);
    }
    // Reached only through a break, with id set to the lookup that returned null.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
