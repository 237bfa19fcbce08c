/*
 * View binding for the enlarged outgoing video layout. bind looks up four required child views by
 * id and wraps them, together with the root, which must be a ConstraintLayout, in an object whose
 * final fields expose them. The first view not found stops the lookup and raises a
 * NullPointerException naming its resource.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView;
import net.serverdata.newmeeting.R;

/**
 * Binds fragment_outgoing_video_enlarged: the enlarged outgoing video with its buttons panel.
 */
public final class FragmentOutgoingVideoEnlargedBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout backgroundBlur;

  @NonNull
  public final LinearLayout enlargedButtonsPanel;

  @NonNull
  public final LinearLayout switchCamera;

  @NonNull
  public final TextureVideoView videoView;

  public FragmentOutgoingVideoEnlargedBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LinearLayout backgroundBlur, @NonNull LinearLayout enlargedButtonsPanel,
      @NonNull LinearLayout switchCamera, @NonNull TextureVideoView videoView) {
    this.rootLayout = rootLayout;
    this.backgroundBlur = backgroundBlur;
    this.enlargedButtonsPanel = enlargedButtonsPanel;
    this.switchCamera = switchCamera;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentOutgoingVideoEnlargedBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so when the block is left early the error names the view that
    // was missing.
    int id;
    // A labeled block: each break skips the constructor call and falls through to the error below,
    // so only a full set of views reaches the return.
    missingId: {
      id = R.id.backgroundBlur;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // when the root is not a ViewGroup.
      LinearLayout backgroundBlur = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBlur == null) {
        break missingId;
      }
      id = R.id.enlargedButtonsPanel;
      LinearLayout enlargedButtonsPanel = ViewBindings.findChildViewById(rootView, id);
      if (enlargedButtonsPanel == null) {
        break missingId;
      }
      id = R.id.switchCamera;
      LinearLayout switchCamera = ViewBindings.findChildViewById(rootView, id);
      if (switchCamera == null) {
        break missingId;
      }
      id = R.id.videoView;
      TextureVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }
      return new FragmentOutgoingVideoEnlargedBinding((ConstraintLayout) rootView, backgroundBlur,
          enlargedButtonsPanel, switchCamera, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
