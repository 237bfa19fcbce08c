/*
 * Inflates the action button layout into a given parent and keeps typed references to its progress
 * bar and text view. The constructor is private, so the static inflate is the only way to build an
 * instance: it inflates, adds the root to the parent, finds each child by id, and throws if one is
 * absent. getRoot and getRootLayout return the same FrameLayout, the second already typed for
 * callers that need it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class ActionButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textView;

  private ActionButtonBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.textView = textView;
  }

  @NonNull
  public static ActionButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Passing false makes inflate return the inflated root rather than the parent, which the
    // FrameLayout cast below relies on, while the parent still supplies the root's layout
    // parameters.
    View rootView = inflater.inflate(R.layout.view_action_button, parent, false);
    parent.addView(rootView);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new ActionButtonBinding(frameLayout, progressBar, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if only the text view is absent, id still holds R.id.textView and the message
    // ends with its full resource name, in the form package:id/textView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
