/*
 * Inflates the meeting security settings layout without a parent and keeps typed references to its
 * switches and labels. Thirteen ids are looked up in a fixed order; eleven of them are stored and
 * two are checked only for presence. The first missing id aborts binding with an exception naming
 * it, so a layout change that drops or renames any of these ids breaks inflation at run time.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

/**
 * Holds eight SwitchCompat and three TextView references, all resolved once at inflation and never
 * replaced.
 */
public final class SecuritySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat autoLock;

  @NonNull
  public final TextView autoLockSubtitle;

  @NonNull
  public final SwitchCompat canUseChat;

  @NonNull
  public final SwitchCompat canUseNotes;

  @NonNull
  public final SwitchCompat canUsePrivateMessages;

  @NonNull
  public final TextView e2eRestrictionsLabel;

  @NonNull
  public final TextView e2ee;

  @NonNull
  public final SwitchCompat muteOthers;

  @NonNull
  public final SwitchCompat shareScreen;

  @NonNull
  public final SwitchCompat unmuteCamera;

  @NonNull
  public final SwitchCompat unmuteSelf;

  /**
   * Arguments are positional and eight share the SwitchCompat type, so a swapped pair compiles and
   * silently binds the wrong switch to a field.
   */
  private SecuritySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat autoLock, @NonNull TextView autoLockSubtitle,
      @NonNull SwitchCompat canUseChat, @NonNull SwitchCompat canUseNotes,
      @NonNull SwitchCompat canUsePrivateMessages, @NonNull TextView e2eRestrictionsLabel,
      @NonNull TextView e2ee, @NonNull SwitchCompat muteOthers, @NonNull SwitchCompat shareScreen,
      @NonNull SwitchCompat unmuteCamera, @NonNull SwitchCompat unmuteSelf) {
    this.rootView = rootView;
    this.autoLock = autoLock;
    this.autoLockSubtitle = autoLockSubtitle;
    this.canUseChat = canUseChat;
    this.canUseNotes = canUseNotes;
    this.canUsePrivateMessages = canUsePrivateMessages;
    this.e2eRestrictionsLabel = e2eRestrictionsLabel;
    this.e2ee = e2ee;
    this.muteOthers = muteOthers;
    this.shareScreen = shareScreen;
    this.unmuteCamera = unmuteCamera;
    this.unmuteSelf = unmuteSelf;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SecuritySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The root stays unattached until the caller adds it to a container.
    View rootView = inflater.inflate(R.layout.fragment_meeting_security_settings, null, false);
    // Leaving the block early keeps the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups follow this order, so the earliest missing id in it is the one reported.
      id = R.id.autoLock;
      SwitchCompat autoLock = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (autoLock == null) {
        break missingId;
      }

      id = R.id.autoLockSubtitle;
      TextView autoLockSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (autoLockSubtitle == null) {
        break missingId;
      }

      id = R.id.canUseChat;
      SwitchCompat canUseChat = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (canUseChat == null) {
        break missingId;
      }

      id = R.id.canUseNotes;
      SwitchCompat canUseNotes = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (canUseNotes == null) {
        break missingId;
      }

      id = R.id.canUsePrivateMessages;
      SwitchCompat canUsePrivateMessages = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (canUsePrivateMessages == null) {
        break missingId;
      }

      id = R.id.e2eRestrictionsLabel;
      TextView e2eRestrictionsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (e2eRestrictionsLabel == null) {
        break missingId;
      }

      id = R.id.e2ee;
      TextView e2ee = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (e2ee == null) {
        break missingId;
      }

      // The header must exist for binding to succeed, though no field keeps it.
      id = R.id.meetingSettingsHeader;
      TextView meetingSettingsHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (meetingSettingsHeader == null) {
        break missingId;
      }

      id = R.id.muteOthers;
      SwitchCompat muteOthers = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (muteOthers == null) {
        break missingId;
      }

      id = R.id.shareScreen;
      SwitchCompat shareScreen = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (shareScreen == null) {
        break missingId;
      }

      // Like the header, this text view is required but not stored.
      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.unmuteCamera;
      SwitchCompat unmuteCamera = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (unmuteCamera == null) {
        break missingId;
      }

      id = R.id.unmuteSelf;
      SwitchCompat unmuteSelf = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (unmuteSelf == null) {
        break missingId;
      }

      // The header and textView lookups are not passed here, leaving eleven views in constructor
      // order after the root.
      return new SecuritySettingsBinding((LinearLayout) rootView, autoLock, autoLockSubtitle,
          canUseChat, canUseNotes, canUsePrivateMessages, e2eRestrictionsLabel, e2ee, muteOthers,
          shareScreen, unmuteCamera, unmuteSelf);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with both e2ee and unmuteSelf absent, only e2ee is reported because it is
    // checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
