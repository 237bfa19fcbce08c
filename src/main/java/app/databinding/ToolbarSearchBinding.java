/*
 * Inflates the search toolbar layout into a given parent and keeps typed references to its clear
 * button, close button and filter field. The included app bar must exist and is bound with a
 * transparent-toolbar binding from the common package, whose result is not kept. Children are
 * resolved in a fixed order, and the first missing one aborts with an exception naming it. The
 * root is added to the parent before any lookup, so a failure still leaves the new view attached.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.databinding.ToolbarTransparentBinding;

public final class ToolbarSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView closeBackdropButton;

  @NonNull
  public final EditText recipientFilter;

  private ToolbarSearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView clearButton,
      @NonNull ImageView closeBackdropButton, @NonNull EditText recipientFilter) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.closeBackdropButton = closeBackdropButton;
    this.recipientFilter = recipientFilter;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSearchBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // With attachToRoot false, inflate returns the layout's own root, which the ConstraintLayout
    // cast below needs; the parent still supplies layout parameters.
    View rootView = inflater.inflate(R.layout.toolbar_search, parent, false);
    // Adding happens before the lookups, so an exception below leaves the view already in the
    // parent.
    parent.addView(rootView);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The app bar is handed to a binding class from another package; the returned object is
      // dropped.
      ToolbarTransparentBinding.bind(appbar);

      id = R.id.clearButton;
      ImageView clearButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.closeBackdropButton;
      ImageView closeBackdropButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBackdropButton == null) {
        break missingId;
      }

      id = R.id.recipientFilter;
      // The view under this id must be an EditText, otherwise the cast throws ClassCastException.
      EditText recipientFilter = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (recipientFilter == null) {
        break missingId;
      }

      // The root cast runs only after all four lookups succeed.
      return new ToolbarSearchBinding((ConstraintLayout) rootView, clearButton, closeBackdropButton,
          recipientFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If the close button is absent, the filter field is never looked up and the message names
    // closeBackdropButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
