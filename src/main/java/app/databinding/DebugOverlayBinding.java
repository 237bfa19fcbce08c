/*
 * Builds a binding for a debug overlay view that has already been inflated elsewhere; there is no
 * inflate method, only bind. The supplied view must be a ConstraintLayout whose children include
 * the stats text and the toggle image. contentLayout and the private root refer to the same
 * object, so either can be used to reach the overlay's root.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class DebugOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView debugStats;

  @NonNull
  public final ImageView debugToggleOverlay;

  private DebugOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView debugStats,
      @NonNull ImageView debugToggleOverlay) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.debugStats = debugStats;
    this.debugToggleOverlay = debugToggleOverlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugOverlayBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      // findChildViewById searches the root's children, not the root itself, so the content layout
      // is taken by casting the root instead of by id.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.debugStats;
      TextView debugStats = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (debugStats == null) {
        break missingId;
      }

      id = R.id.debugToggleOverlay;
      ImageView debugToggleOverlay = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (debugToggleOverlay == null) {
        break missingId;
      }

      // The root is cast a second time here; both the root field and contentLayout receive the
      // same instance.
      return new DebugOverlayBinding((ConstraintLayout) rootView, contentLayout, debugStats,
          debugToggleOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the stats view is missing, the toggle is not looked up and the message names debugStats.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
