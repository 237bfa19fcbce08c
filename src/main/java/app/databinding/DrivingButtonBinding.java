/*
 * Binds the driving-mode button layout. inflate builds a FrameLayout holding a mic toggle image
 * and a Lottie wave animation, attaches it to the given parent and keeps references to both
 * children. A missing child ends inflation with an exception naming that view's ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import net.serverdata.newmeeting.R;

public final class DrivingButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final ImageView toggleMicButton;

  @NonNull
  public final LottieAnimationView waveBackground;

  private DrivingButtonBinding(@NonNull FrameLayout rootLayout, @NonNull ImageView toggleMicButton,
      @NonNull LottieAnimationView waveBackground) {
    this.rootLayout = rootLayout;
    this.toggleMicButton = toggleMicButton;
    this.waveBackground = waveBackground;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static DrivingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent supplies layout params here, while the next line does the attaching.
    View root = inflater.inflate(R.layout.view_driving_button, parent, false);
    // The view is added to parent here, so callers must not add getRoot() again; Android throws
    // IllegalStateException when a view that already has a parent is added.
    parent.addView(root);
    int id;
    missingId: {
      id = R.id.toggleMicButton;
      ImageView toggleMicButton = ViewBindings.findChildViewById(root, id);
      if (toggleMicButton == null) {
        break missingId;
      }

      id = R.id.waveBackground;
      LottieAnimationView waveBackground = ViewBindings.findChildViewById(root, id);
      if (waveBackground == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the layout's root type changes.
      return new DrivingButtonBinding((FrameLayout) root, toggleMicButton, waveBackground);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
