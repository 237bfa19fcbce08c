/*
 * Inflates fragment_screen_share without a parent and returns a binding holding the drawing view,
 * video view, overlay, and the name and placeholder widgets. inflate looks up twelve children in a
 * fixed order inside a labelled block. The first absent child jumps to a NullPointerException
 * naming its resource, and the binding is built only when all twelve are present. Five of the
 * looked-up views are required but not kept as fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.WindowInsetView;
import net.evvotec.anymeeting.meeting.ui.features.screensharein.view.DrawingView;
import net.evvotec.anymeeting.meeting.ui.features.video.view.VideoViewImpl;

/**
 * Instances come only from inflate because the constructor is private, so every field is non-null
 * once built.
 */
public final class ScreenShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrawingView drawingView;

  @NonNull
  public final FrameLayout meetingOverlay;

  @NonNull
  public final Group placeholderGroup;

  @NonNull
  public final TextView placeholderUserName;

  @NonNull
  public final TextView userName;

  @NonNull
  public final Group userNameGroup;

  @NonNull
  public final VideoViewImpl videoView;

  private ScreenShareBinding(@NonNull ConstraintLayout rootView, @NonNull DrawingView drawingView,
      @NonNull FrameLayout meetingOverlay, @NonNull Group placeholderGroup,
      @NonNull TextView placeholderUserName, @NonNull TextView userName,
      @NonNull Group userNameGroup, @NonNull VideoViewImpl videoView) {
    this.rootView = rootView;
    this.drawingView = drawingView;
    this.meetingOverlay = meetingOverlay;
    this.placeholderGroup = placeholderGroup;
    this.placeholderUserName = placeholderUserName;
    this.userName = userName;
    this.userNameGroup = userNameGroup;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes get no LayoutParams here, and it is
    // returned unattached for the caller to place.
    View root = inflater.inflate(R.layout.fragment_screen_share, null, false);
    int id;
    missingId: {
      id = R.id.drawingView;
      // If the view with this ID has another type, the cast throws ClassCastException instead of
      // taking the missing-view path.
      DrawingView drawingView = (DrawingView) ViewBindings.findChildViewById(root, id);
      if (drawingView == null) {
        break missingId;
      }

      id = R.id.insetView;
      // insetView, like nameMargin, placeholderIcon, progress and userNameShadow below, is only
      // checked for presence. Removing any of them from the layout makes inflate throw, even
      // though the binding never exposes it.
      WindowInsetView insetView = (WindowInsetView) ViewBindings.findChildViewById(root, id);
      if (insetView == null) {
        break missingId;
      }

      id = R.id.meetingOverlay;
      FrameLayout meetingOverlay = (FrameLayout) ViewBindings.findChildViewById(root, id);
      if (meetingOverlay == null) {
        break missingId;
      }

      id = R.id.nameMargin;
      View nameMargin = ViewBindings.findChildViewById(root, id);
      if (nameMargin == null) {
        break missingId;
      }

      id = R.id.placeholderGroup;
      Group placeholderGroup = (Group) ViewBindings.findChildViewById(root, id);
      if (placeholderGroup == null) {
        break missingId;
      }

      id = R.id.placeholderIcon;
      ImageView placeholderIcon = (ImageView) ViewBindings.findChildViewById(root, id);
      if (placeholderIcon == null) {
        break missingId;
      }

      id = R.id.placeholderUserName;
      TextView placeholderUserName = (TextView) ViewBindings.findChildViewById(root, id);
      if (placeholderUserName == null) {
        break missingId;
      }

      id = R.id.progress;
      LottieAnimationView progress = (LottieAnimationView) ViewBindings.findChildViewById(root, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = (TextView) ViewBindings.findChildViewById(root, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userNameGroup;
      Group userNameGroup = (Group) ViewBindings.findChildViewById(root, id);
      if (userNameGroup == null) {
        break missingId;
      }

      id = R.id.userNameShadow;
      View userNameShadow = ViewBindings.findChildViewById(root, id);
      if (userNameShadow == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoViewImpl videoView = (VideoViewImpl) ViewBindings.findChildViewById(root, id);
      if (videoView == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout, and it runs only
      // after every lookup has succeeded.
      return new ScreenShareBinding((ConstraintLayout) root, drawingView, meetingOverlay,
          placeholderGroup, placeholderUserName, userName, userNameGroup, videoView);
    }
    // id still holds the ID that failed; getResourceName gives its full package:type/name form,
    // which becomes the exception message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
