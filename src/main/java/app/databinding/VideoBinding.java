/*
 * Inflates fragment_video unattached and binds the host name and title text views, an invite
 * button, an overlay view and the video container layout. inflate finds five children by ID in
 * order. The first missing one sends control past the labelled block to a NullPointerException
 * naming that ID, and only a full set builds the binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.video.view.VideoContainerLayout;

public final class VideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hostDisplayName;

  @NonNull
  public final MaterialButton inviteAttendeesBtn;

  /**
   * Typed as a plain View with no cast in inflate, so the layout may use any view class for this
   * ID without breaking the binding.
   */
  @NonNull
  public final View meetingOverlay;

  @NonNull
  public final TextView meetingTitle;

  @NonNull
  public final VideoContainerLayout videoViewLayout;

  private VideoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView hostDisplayName,
      @NonNull MaterialButton inviteAttendeesBtn, @NonNull View meetingOverlay,
      @NonNull TextView meetingTitle, @NonNull VideoContainerLayout videoViewLayout) {
    this.rootView = rootView;
    this.hostDisplayName = hostDisplayName;
    this.inviteAttendeesBtn = inviteAttendeesBtn;
    this.meetingOverlay = meetingOverlay;
    this.meetingTitle = meetingTitle;
    this.videoViewLayout = videoViewLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the returned root is not attached anywhere, and the caller places
    // getRoot() in its own hierarchy.
    View root = inflater.inflate(R.layout.fragment_video, null, false);
    int id;
    missingId: {
      id = R.id.hostDisplayName;
      TextView hostDisplayName = (TextView) ViewBindings.findChildViewById(root, id);
      if (hostDisplayName == null) {
        break missingId;
      }

      id = R.id.inviteAttendeesBtn;
      MaterialButton inviteAttendeesBtn = (MaterialButton) ViewBindings.findChildViewById(root, id);
      if (inviteAttendeesBtn == null) {
        break missingId;
      }

      id = R.id.meetingOverlay;
      View meetingOverlay = ViewBindings.findChildViewById(root, id);
      if (meetingOverlay == null) {
        break missingId;
      }

      id = R.id.meetingTitle;
      TextView meetingTitle = (TextView) ViewBindings.findChildViewById(root, id);
      if (meetingTitle == null) {
        break missingId;
      }

      // The root is cast before the last lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when videoViewLayout is missing.
      ConstraintLayout container = (ConstraintLayout) root;

      id = R.id.videoViewLayout;
      VideoContainerLayout videoViewLayout = (VideoContainerLayout) ViewBindings.findChildViewById(root, id);
      if (videoViewLayout == null) {
        break missingId;
      }

      return new VideoBinding(container, hostDisplayName, inviteAttendeesBtn,
          meetingOverlay, meetingTitle, videoViewLayout);
    }
    // This runs only after a break, when id names the first child not found. For example, if the
    // first three lookups succeed and meetingTitle is absent, the message names R.id.meetingTitle.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
