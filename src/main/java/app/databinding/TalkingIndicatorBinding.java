/*
 * Inflates fragment_talking_indicator with no parent and wraps its ConstraintLayout root together
 * with the single talkingIndicator text view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class TalkingIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView talkingIndicator;

  private TalkingIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView talkingIndicator) {
    this.rootView = rootView;
    this.talkingIndicator = talkingIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TalkingIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is returned unattached, so callers must add getRoot() to a hierarchy themselves.
    View root = inflater.inflate(R.layout.fragment_talking_indicator, null, false);
    int id;
    missingId: {
      // Only one ID is checked here, so when the break is taken the error message always names
      // talkingIndicator.
      id = R.id.talkingIndicator;
      TextView talkingIndicator = (TextView) ViewBindings.findChildViewById(root, id);
      if (talkingIndicator == null) {
        break missingId;
      }

      // The root cast is unchecked, so a top element that is not a ConstraintLayout throws
      // ClassCastException here.
      return new TalkingIndicatorBinding((ConstraintLayout) root, talkingIndicator);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
