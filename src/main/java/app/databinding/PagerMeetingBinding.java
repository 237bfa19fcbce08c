/*
 * Binds the main meeting pager screen. inflate builds the layout without a parent, with a
 * BackdropContainerLayout as root, and collects its child views, nested bindings and optional
 * views into one object. Of the fields here, backdropGuideline, backdropShadow and keyboardOverlay
 * may be null. Every other lookup is required, and the first missing one ends inflation with an
 * exception naming its ID. The front layer, debug overlay and low-bandwidth layout are wrapped in
 * their own binding objects, and the front layer's children are searched only inside its
 * container.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BackdropContainerLayout;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.WindowInsetView;
import net.evvotec.anymeeting.meeting.ui.features.pager.view.EmojiOverlay;
import net.evvotec.anymeeting.meeting.ui.features.pager.view.MeetingPagingIndicator;
import net.evvotec.anymeeting.meeting.ui.features.pager.view.MuteIndicator;
import net.evvotec.anymeeting.meeting.ui.features.pager.view.NotificationsContainer;
import net.evvotec.anymeeting.meeting.ui.features.pager.view.RaiseHandOverlay;

public final class PagerMeetingBinding implements ViewBinding {
  @NonNull
  private final BackdropContainerLayout rootLayout;

  /**
   * Same object as rootLayout; inflate casts the root once for each field.
   */
  @NonNull
  public final BackdropContainerLayout backdropContainer;

  /**
   * Null when the inflated layout has no view with this ID; check before use.
   */
  @Nullable
  public final Guideline backdropGuideline;

  /**
   * May be null for the same reason as backdropGuideline.
   */
  @Nullable
  public final View backdropShadow;

  @NonNull
  public final FragmentContainerView customToolbar;

  /**
   * Wraps the included debug overlay layout through DebugOverlayBinding.bind.
   */
  @NonNull
  public final DebugOverlayBinding debugLayout;

  @NonNull
  public final EmojiOverlay emojiContent;

  /**
   * Built inside inflate from the front layer container and its children, not by a bind call.
   */
  @NonNull
  public final FrontLayerBinding frontLayer;

  @NonNull
  public final LinearLayout infoLayout;

  /**
   * May be null; this is the screen-level view, apart from the front layer's own keyboard overlay.
   */
  @Nullable
  public final View keyboardOverlay;

  /**
   * Wraps the low-bandwidth LinearLayout, built with variant 1.
   */
  @NonNull
  public final SwitchableContainerBinding lowBandwidthLayout;

  @NonNull
  public final FragmentContainerView meetingMediaButtons;

  @NonNull
  public final MuteIndicator muteIndicator;

  @NonNull
  public final NotificationsContainer notificationsContainer;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final MeetingPagingIndicator pagingIndicator;

  @NonNull
  public final RaiseHandOverlay raiseHandContent;

  @NonNull
  public final FragmentContainerView talkingIndicatorContainer;

  /**
   * A plain View, required like the other non-null fields.
   */
  @NonNull
  public final View touchOverlay;

  @NonNull
  public final FragmentContainerView videoOut;

  /**
   * Private: only inflate creates instances, after its required checks pass.
   */
  private PagerMeetingBinding(@NonNull BackdropContainerLayout rootLayout,
      @NonNull BackdropContainerLayout backdropContainer, @Nullable Guideline backdropGuideline,
      @Nullable View backdropShadow, @NonNull FragmentContainerView customToolbar,
      @NonNull DebugOverlayBinding debugLayout, @NonNull EmojiOverlay emojiContent,
      @NonNull FrontLayerBinding frontLayer, @NonNull LinearLayout infoLayout,
      @Nullable View keyboardOverlay, @NonNull SwitchableContainerBinding lowBandwidthLayout,
      @NonNull FragmentContainerView meetingMediaButtons, @NonNull MuteIndicator muteIndicator,
      @NonNull NotificationsContainer notificationsContainer, @NonNull ViewPager2 pager,
      @NonNull MeetingPagingIndicator pagingIndicator, @NonNull RaiseHandOverlay raiseHandContent,
      @NonNull FragmentContainerView talkingIndicatorContainer, @NonNull View touchOverlay,
      @NonNull FragmentContainerView videoOut) {
    this.rootLayout = rootLayout;
    this.backdropContainer = backdropContainer;
    this.backdropGuideline = backdropGuideline;
    this.backdropShadow = backdropShadow;
    this.customToolbar = customToolbar;
    this.debugLayout = debugLayout;
    this.emojiContent = emojiContent;
    this.frontLayer = frontLayer;
    this.infoLayout = infoLayout;
    this.keyboardOverlay = keyboardOverlay;
    this.lowBandwidthLayout = lowBandwidthLayout;
    this.meetingMediaButtons = meetingMediaButtons;
    this.muteIndicator = muteIndicator;
    this.notificationsContainer = notificationsContainer;
    this.pager = pager;
    this.pagingIndicator = pagingIndicator;
    this.raiseHandContent = raiseHandContent;
    this.talkingIndicatorContainer = talkingIndicatorContainer;
    this.touchOverlay = touchOverlay;
    this.videoOut = videoOut;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PagerMeetingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the caller attaches getRoot() and the root gets no container
    // layout params.
    View rootView = inflater.inflate(R.layout.fragment_pager_meeting, null, false);
    // The cast runs before any lookup, so a root that is not a BackdropContainerLayout fails with
    // ClassCastException at once.
    BackdropContainerLayout backdropContainer = (BackdropContainerLayout) rootView;
    int id;
    missingId: {
      // Optional views: present only in some layout variants.
      id = R.id.backdropGuideline;
      // No null check: a missing guideline or shadow is stored as null instead of failing.
      Guideline backdropGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.backdropShadow;
      View backdropShadow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.customToolbar;
      FragmentContainerView customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }

      id = R.id.debugLayout;
      // Found as a plain View, then passed to DebugOverlayBinding.bind as the included layout's
      // root.
      View debugLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout2 == null) {
        break missingId;
      }
      DebugOverlayBinding debugLayout = DebugOverlayBinding.bind(debugLayout2);

      id = R.id.emojiContent;
      EmojiOverlay emojiContent = ViewBindings.findChildViewById(rootView, id);
      if (emojiContent == null) {
        break missingId;
      }

      id = R.id.front_layer_container;
      View frontLayer;
      // The container is searched in the whole screen, but the lookups below search only inside
      // it, so matching IDs elsewhere are not picked up.
      frontLayer = ViewBindings.findChildViewById(rootView, id);
      if (frontLayer == null) {
        break missingId;
      }

      // Cast before its child lookups, so a different container type throws ClassCastException.
      ConstraintLayout frontLayer_ = (ConstraintLayout) frontLayer;
      id = R.id.front_layer_content;
      // If this is missing, the error names front_layer_content, since id was set just before.
      FragmentContainerView frontLayerContent = ViewBindings.findChildViewById(frontLayer, id);
      if (frontLayerContent == null) {
        break missingId;
      }

      id = R.id.front_layer_header;
      // This header and the keyboard overlay below have no null check, so FrontLayerBinding can
      // receive null for them.
      ImageView frontLayerHeader = ViewBindings.findChildViewById(frontLayer, id);

      id = R.id.front_layer_keyboard_overlay;
      View frontLayerKeyboardOverlay = ViewBindings.findChildViewById(frontLayer, id);

      id = R.id.tabs_layout;
      View tabsLayout = ViewBindings.findChildViewById(frontLayer, id);
      if (tabsLayout == null) {
        break missingId;
      }
      // The tabs are an included layout wrapped by TabBarBinding.bind.
      TabBarBinding bindingTabsLayout = TabBarBinding.bind(tabsLayout);

      // The same ConstraintLayout fills the first two arguments.
      FrontLayerBinding binding_frontLayer = new FrontLayerBinding(frontLayer_, frontLayer_,
          frontLayerContent, frontLayerHeader, frontLayerKeyboardOverlay, bindingTabsLayout);

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.insetView;
      // insetView must exist but is held only in a local, so this binding gives no access to it.
      WindowInsetView insetView = ViewBindings.findChildViewById(rootView, id);
      if (insetView == null) {
        break missingId;
      }

      id = R.id.keyboardOverlay;
      // Optional like the backdrop views; a null result is stored without failing.
      View keyboardOverlay = ViewBindings.findChildViewById(rootView, id);

      id = R.id.lowBandwidthLayout;
      View lowBandwidthLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (lowBandwidthLayout2 == null) {
        break missingId;
      }
      // Cast without a type check, so a view that is not a LinearLayout throws ClassCastException
      // here.
      LinearLayout lowBandwidthRoot = (LinearLayout) lowBandwidthLayout2;
      // The same view fills both layout arguments, and 1 sets the binding's variant.
      SwitchableContainerBinding lowBandwidthLayout =
          new SwitchableContainerBinding(lowBandwidthRoot, lowBandwidthRoot, 1);

      id = R.id.meetingMediaButtons;
      FragmentContainerView meetingMediaButtons = ViewBindings.findChildViewById(rootView, id);
      if (meetingMediaButtons == null) {
        break missingId;
      }

      id = R.id.muteIndicator;
      MuteIndicator muteIndicator = ViewBindings.findChildViewById(rootView, id);
      if (muteIndicator == null) {
        break missingId;
      }

      id = R.id.notificationsContainer;
      NotificationsContainer notificationsContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationsContainer == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pagingIndicator;
      MeetingPagingIndicator pagingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagingIndicator == null) {
        break missingId;
      }

      id = R.id.pagingIndicatorTopBarrier;
      // Required like insetView, but not stored.
      Barrier pagingIndicatorTopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (pagingIndicatorTopBarrier == null) {
        break missingId;
      }

      id = R.id.raiseHandContent;
      RaiseHandOverlay raiseHandContent = ViewBindings.findChildViewById(rootView, id);
      if (raiseHandContent == null) {
        break missingId;
      }

      id = R.id.talkingIndicatorContainer;
      FragmentContainerView talkingIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (talkingIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.touchOverlay;
      View touchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (touchOverlay == null) {
        break missingId;
      }

      id = R.id.videoOut;
      FragmentContainerView videoOut = ViewBindings.findChildViewById(rootView, id);
      if (videoOut == null) {
        break missingId;
      }

      // rootView is cast again here, so rootLayout and backdropContainer refer to the same object.
      return new PagerMeetingBinding((BackdropContainerLayout) rootView, backdropContainer,
          backdropGuideline, backdropShadow, customToolbar, debugLayout, emojiContent,
          binding_frontLayer, infoLayout, keyboardOverlay, lowBandwidthLayout, meetingMediaButtons,
          muteIndicator, notificationsContainer, pager, pagingIndicator, raiseHandContent,
          talkingIndicatorContainer, touchOverlay, videoOut);
    }
    // Only the first missing required view is reported; lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
