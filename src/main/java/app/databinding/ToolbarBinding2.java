/*
 * Inflates fragment_toolbar without a parent and exposes sixteen views as fields: fifteen found by
 * ID plus the root itself. inflate checks sixteen IDs in a fixed order inside a labelled block. It
 * leaves the block on the first missing ID and throws a NullPointerException naming that ID. The
 * root is cast to ConstraintLayout partway through and stored twice, as the private root and as
 * the public container field. toolbarOptions must exist but is not kept.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.airbnb.lottie.LottieAnimationView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.AnnotationButton;
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.AnnotationLayout;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.TabImageView;

/**
 * Built only through inflate; the private constructor takes the root followed by every public
 * field in declaration order.
 */
public final class ToolbarBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AnnotationButton annotationButton;

  @NonNull
  public final AnnotationLayout annotationLayout;

  @NonNull
  public final MotionLayout annotationMotionLayout;

  @NonNull
  public final ImageView audioSelector;

  @NonNull
  public final LinearLayout connectingProgress;

  /**
   * contentLayout is a child found by ID and is distinct from container, which is the root.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * This is the same object as rootView, because inflate passes the cast root for both; getRoot()
   * and container are interchangeable.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView e2eeIcon;

  @NonNull
  public final ImageView leaveMeeting;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final ImageView minimise;

  @NonNull
  public final TabImageView openBackdrop;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final LottieAnimationView recordingAnimationView;

  /**
   * Being a FragmentContainerView, it can host a fragment placed by its ID; the binding holds only
   * the host view.
   */
  @NonNull
  public final FragmentContainerView toolbarTalkingIndicator;

  @NonNull
  public final TabImageView videoLayoutOptions;

  /**
   * Stores references only; all lookups and null checks happen in inflate before this runs.
   */
  private ToolbarBinding2(@NonNull ConstraintLayout rootView,
      @NonNull AnnotationButton annotationButton, @NonNull AnnotationLayout annotationLayout,
      @NonNull MotionLayout annotationMotionLayout, @NonNull ImageView audioSelector,
      @NonNull LinearLayout connectingProgress, @NonNull ConstraintLayout contentLayout,
      @NonNull ConstraintLayout container, @NonNull ImageView e2eeIcon,
      @NonNull ImageView leaveMeeting, @NonNull ImageView lock, @NonNull ImageView minimise,
      @NonNull TabImageView openBackdrop, @NonNull LinearLayout optionsLayout,
      @NonNull LottieAnimationView recordingAnimationView,
      @NonNull FragmentContainerView toolbarTalkingIndicator,
      @NonNull TabImageView videoLayoutOptions) {
    this.rootView = rootView;
    this.annotationButton = annotationButton;
    this.annotationLayout = annotationLayout;
    this.annotationMotionLayout = annotationMotionLayout;
    this.audioSelector = audioSelector;
    this.connectingProgress = connectingProgress;
    this.contentLayout = contentLayout;
    this.container = container;
    this.e2eeIcon = e2eeIcon;
    this.leaveMeeting = leaveMeeting;
    this.lock = lock;
    this.minimise = minimise;
    this.openBackdrop = openBackdrop;
    this.optionsLayout = optionsLayout;
    this.recordingAnimationView = recordingAnimationView;
    this.toolbarTalkingIndicator = toolbarTalkingIndicator;
    this.videoLayoutOptions = videoLayoutOptions;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the returned root is detached and its layout_ attributes are not turned
    // into LayoutParams, so the caller must attach it.
    View root = inflater.inflate(R.layout.fragment_toolbar, null, false);
    int id;
    missingId: {
      id = R.id.annotationButton;
      // Each cast throws ClassCastException if the view with that ID is of another class, which is
      // a different failure from the missing-view path.
      AnnotationButton annotationButton = (AnnotationButton) ViewBindings.findChildViewById(root, id);
      if (annotationButton == null) {
        break missingId;
      }

      id = R.id.annotationLayout;
      AnnotationLayout annotationLayout = (AnnotationLayout) ViewBindings.findChildViewById(root, id);
      if (annotationLayout == null) {
        break missingId;
      }

      id = R.id.annotationMotionLayout;
      MotionLayout annotationMotionLayout = (MotionLayout) ViewBindings.findChildViewById(root, id);
      if (annotationMotionLayout == null) {
        break missingId;
      }

      id = R.id.audioSelector;
      ImageView audioSelector = (ImageView) ViewBindings.findChildViewById(root, id);
      if (audioSelector == null) {
        break missingId;
      }

      id = R.id.connectingProgress;
      LinearLayout connectingProgress = (LinearLayout) ViewBindings.findChildViewById(root, id);
      if (connectingProgress == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root that is not a ConstraintLayout therefore fails
      // here only after the first six IDs were found, and later missing IDs are never reached.
      ConstraintLayout container = (ConstraintLayout) root;

      id = R.id.e2eeIcon;
      ImageView e2eeIcon = (ImageView) ViewBindings.findChildViewById(root, id);
      if (e2eeIcon == null) {
        break missingId;
      }

      id = R.id.leaveMeeting;
      ImageView leaveMeeting = (ImageView) ViewBindings.findChildViewById(root, id);
      if (leaveMeeting == null) {
        break missingId;
      }

      id = R.id.lock;
      ImageView lock = (ImageView) ViewBindings.findChildViewById(root, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.minimise;
      ImageView minimise = (ImageView) ViewBindings.findChildViewById(root, id);
      if (minimise == null) {
        break missingId;
      }

      id = R.id.openBackdrop;
      TabImageView openBackdrop = (TabImageView) ViewBindings.findChildViewById(root, id);
      if (openBackdrop == null) {
        break missingId;
      }

      id = R.id.optionsLayout;
      LinearLayout optionsLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.recordingAnimationView;
      LottieAnimationView recordingAnimationView = (LottieAnimationView) ViewBindings.findChildViewById(root, id);
      if (recordingAnimationView == null) {
        break missingId;
      }

      // toolbarOptions is required for inflate to succeed but is not passed to the constructor, so
      // the binding has no field for it.
      id = R.id.toolbarOptions;
      ConstraintLayout toolbarOptions = (ConstraintLayout) ViewBindings.findChildViewById(root, id);
      if (toolbarOptions == null) {
        break missingId;
      }

      id = R.id.toolbarTalkingIndicator;
      FragmentContainerView toolbarTalkingIndicator = (FragmentContainerView) ViewBindings.findChildViewById(root, id);
      if (toolbarTalkingIndicator == null) {
        break missingId;
      }

      id = R.id.videoLayoutOptions;
      TabImageView videoLayoutOptions = (TabImageView) ViewBindings.findChildViewById(root, id);
      if (videoLayoutOptions == null) {
        break missingId;
      }

      // container appears twice in this argument list, filling both rootView and the public
      // container field.
      return new ToolbarBinding2(container, annotationButton, annotationLayout,
          annotationMotionLayout, audioSelector, connectingProgress, contentLayout, container,
          e2eeIcon, leaveMeeting, lock, minimise, openBackdrop, optionsLayout, recordingAnimationView,
          toolbarTalkingIndicator, videoLayoutOptions);
    }
    // id holds the last ID assigned before the break, which is the first one whose lookup returned
    // null; its resource name becomes the exception message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
