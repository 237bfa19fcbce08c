/*
 * Inflates the annotation button layout into a given parent and keeps typed references to its
 * pencil image and progress bar. The static inflate is the only constructor path: it adds the new
 * root to the parent, then resolves both children in order and throws on the first one missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class AnnotationButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView pencilOpenButton;

  @NonNull
  public final ProgressBar progressBar;

  private AnnotationButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView pencilOpenButton, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.pencilOpenButton = pencilOpenButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnotationButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // With attachToRoot false the returned view is the layout's own root, so casting it to
    // FrameLayout works; attaching is done explicitly on the next line.
    View rootView = inflater.inflate(R.layout.view_annotation_button, parent, false);
    parent.addView(rootView);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.pencilOpenButton;
      ImageView pencilOpenButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pencilOpenButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root cast happens only once both lookups succeed, so a missing child is reported
      // before a root of the wrong type would be.
      return new AnnotationButtonBinding((FrameLayout) rootView, pencilOpenButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the pencil image is missing, the progress bar is never looked up and the message names
    // pencilOpenButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
