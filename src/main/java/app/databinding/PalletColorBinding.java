/*
 * Inflates view_pallet_color into a given parent and binds its circle and ring views; a missing
 * required child aborts inflation with a NullPointerException that names it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;

public final class PalletColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View circle;

  @NonNull
  public final View ring;

  private PalletColorBinding(@NonNull ConstraintLayout rootView, @NonNull View circle,
      @NonNull View ring) {
    this.rootView = rootView;
    this.circle = circle;
    this.ring = ring;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PalletColorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // With attachToRoot false, inflate returns the layout's own root but still uses parent to
    // build its LayoutParams. The next line then adds that root to parent, so every call attaches
    // a new view.
    View root = inflater.inflate(R.layout.view_pallet_color, parent, false);
    parent.addView(root);
    int id;
    // id is set before each lookup, so a break leaves it holding the first ID that was not found.
    missingId: {
      id = R.id.circle;
      View circle = ViewBindings.findChildViewById(root, id);
      if (circle == null) {
        break missingId;
      }

      // contour must exist for inflate to succeed, yet it is not kept in the binding.
      id = R.id.contour;
      View contour = ViewBindings.findChildViewById(root, id);
      if (contour == null) {
        break missingId;
      }

      id = R.id.ring;
      View ring = ViewBindings.findChildViewById(root, id);
      if (ring == null) {
        break missingId;
      }

      return new PalletColorBinding((ConstraintLayout) root, circle, ring);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
