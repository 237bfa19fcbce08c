/*
 * Wraps one of two layouts behind a single view-binding type, chosen by which constructor runs.
 * Each constructor sets a variant tag, and getRoot uses that tag to cast the shared root field
 * back to its real class. The icon and secondary child views are exposed as public fields.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBinding;

public final class LinearContainerBinding implements ViewBinding {
  // Which layout this binding wraps: 0 for a LinearLayoutCompat root, 1 for a LinearLayout root.
  public final int variant;

  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final View secondary;

  @NonNull
  public final ImageView icon;

  public LinearContainerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout secondary,
      @NonNull ImageView icon) {
    variant = 1;
    this.rootView = rootView;
    this.secondary = secondary;
    this.icon = icon;
  }

  @Override
  @NonNull
  public View getRoot() {
    // LinearLayoutCompat does not extend LinearLayout, so each cast must match the constructor
    // that filled rootView.
    switch (variant) {
      case 0:
        return (LinearLayoutCompat) rootView;
      default:
        return (LinearLayout) rootView;
    }
  }

  /**
   * The parameter order differs from the other constructor, and here secondary is a TextView
   * rather than a LinearLayout.
   */
  public LinearContainerBinding(@NonNull LinearLayoutCompat rootView, @NonNull ImageView icon,
      @NonNull TextView secondary) {
    variant = 0;
    this.rootView = rootView;
    this.icon = icon;
    this.secondary = secondary;
  }

  /**
   * Assumes the LinearLayoutCompat constructor was used; for variant 1 this cast throws
   * ClassCastException.
   */
  @NonNull
  public LinearLayoutCompat getCompatRoot() {
    return (LinearLayoutCompat) rootView;
  }
}
