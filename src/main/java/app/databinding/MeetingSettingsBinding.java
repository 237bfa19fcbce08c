/*
 * Binds the meeting settings screen. inflate builds the layout without a parent, then looks up
 * every expected child in a fixed order and stops at the first one missing, throwing with its
 * resource name. Only 20 of the views found are kept as fields. Headers, titles, icons, some row
 * comments, the scroll container and the toolbar are looked up only so that their absence fails
 * inflation. Callers use the public fields to read and set switches, the slider, texts and the
 * host and developer Group views, and getRoot returns the top LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.VideoStreamsSettingView;

public final class MeetingSettingsBinding implements ViewBinding {
  /**
   * Same object as the inflated root, held as LinearLayout because inflate casts it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the layout ID backgroundBlur, so the field name and the ID differ.
   */
  @NonNull
  public final SwitchCompat backgroundBlurSwitch;

  /**
   * A ConstraintLayout Group: setting its visibility changes every view it references at once.
   */
  @NonNull
  public final Group developerSettings;

  /**
   * Container of the echo loop row; its title, comment and image are checked at inflate but not
   * held here.
   */
  @NonNull
  public final RelativeLayout echoLoopDetection;

  @NonNull
  public final SwitchCompat echoLoopSwitch;

  /**
   * Also a Group, so its visibility applies to all the views it references.
   */
  @NonNull
  public final Group hostSettings;

  @NonNull
  public final TextView infoHost;

  @NonNull
  public final TextView infoMeetingUrl;

  @NonNull
  public final TextView infoTitle;

  /**
   * Its range and step come from the layout; this class sets none of them.
   */
  @NonNull
  public final Slider micVolumeSlider;

  /**
   * A plain TextView, so any tap behaviour has to be attached by the caller.
   */
  @NonNull
  public final TextView muteAll;

  @NonNull
  public final SwitchCompat muteAudioPrompt;

  @NonNull
  public final RelativeLayout noiseCancellation;

  /**
   * Kept, unlike the security row's comment, so callers can change this row's comment text.
   */
  @NonNull
  public final TextView noiseCancellationComment;

  @NonNull
  public final RelativeLayout securitySettings;

  @NonNull
  public final TextView titleEdit;

  @NonNull
  public final RelativeLayout videoCodec;

  @NonNull
  public final TextView videoCodecComment;

  @NonNull
  public final RelativeLayout videoQuality;

  @NonNull
  public final TextView videoQualityComment;

  /**
   * Custom widget found like the others; inflate fails if the layout lacks it.
   */
  @NonNull
  public final VideoStreamsSettingView videoStreamsSettingView;

  /**
   * Private: instances come only from inflate, after it has found every argument.
   */
  private MeetingSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat backgroundBlurSwitch, @NonNull Group developerSettings,
      @NonNull RelativeLayout echoLoopDetection, @NonNull SwitchCompat echoLoopSwitch,
      @NonNull Group hostSettings, @NonNull TextView infoHost, @NonNull TextView infoMeetingUrl,
      @NonNull TextView infoTitle, @NonNull Slider micVolumeSlider, @NonNull TextView muteAll,
      @NonNull SwitchCompat muteAudioPrompt, @NonNull RelativeLayout noiseCancellation,
      @NonNull TextView noiseCancellationComment, @NonNull RelativeLayout securitySettings,
      @NonNull TextView titleEdit, @NonNull RelativeLayout videoCodec,
      @NonNull TextView videoCodecComment, @NonNull RelativeLayout videoQuality,
      @NonNull TextView videoQualityComment,
      @NonNull VideoStreamsSettingView videoStreamsSettingView) {
    this.rootView = rootView;
    this.backgroundBlurSwitch = backgroundBlurSwitch;
    this.developerSettings = developerSettings;
    this.echoLoopDetection = echoLoopDetection;
    this.echoLoopSwitch = echoLoopSwitch;
    this.hostSettings = hostSettings;
    this.infoHost = infoHost;
    this.infoMeetingUrl = infoMeetingUrl;
    this.infoTitle = infoTitle;
    this.micVolumeSlider = micVolumeSlider;
    this.muteAll = muteAll;
    this.muteAudioPrompt = muteAudioPrompt;
    this.noiseCancellation = noiseCancellation;
    this.noiseCancellationComment = noiseCancellationComment;
    this.securitySettings = securitySettings;
    this.titleEdit = titleEdit;
    this.videoCodec = videoCodec;
    this.videoCodecComment = videoCodecComment;
    this.videoQuality = videoQuality;
    this.videoQualityComment = videoQualityComment;
    this.videoStreamsSettingView = videoStreamsSettingView;
  }

  @Override
  @NonNull
  public View getRoot() {
    // The returned LinearLayout contains every view found in inflate, the toolbar included.
    return rootView;
  }

  @NonNull
  public static MeetingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and is not attached; the
    // caller places it.
    View rootView = inflater.inflate(R.layout.fragment_meeting_settings, null, false);
    // Updated before each lookup, so after a break it names the view that was not found.
    int id;
    // The labelled block lets every failed lookup jump to the shared error code below; a full pass
    // returns from inside it.
    missingId: {
      id = R.id.backgroundBlur;
      SwitchCompat backgroundBlurSwitch = ViewBindings.findChildViewById(rootView, id);
      if (backgroundBlurSwitch == null) {
        break missingId;
      }

      // Header views like this must exist though the binding does not keep them; removing one from
      // the layout makes inflate throw.
      id = R.id.developerSettingHeader;
      TextView developerSettingHeader = ViewBindings.findChildViewById(rootView, id);
      if (developerSettingHeader == null) {
        break missingId;
      }

      id = R.id.developerSettings;
      Group developerSettings = ViewBindings.findChildViewById(rootView, id);
      if (developerSettings == null) {
        break missingId;
      }

      id = R.id.echoLoopComment;
      TextView echoLoopComment = ViewBindings.findChildViewById(rootView, id);
      if (echoLoopComment == null) {
        break missingId;
      }

      id = R.id.echoLoopDetection;
      RelativeLayout echoLoopDetection = ViewBindings.findChildViewById(rootView, id);
      if (echoLoopDetection == null) {
        break missingId;
      }

      id = R.id.echoLoopImage;
      ImageView echoLoopImage = ViewBindings.findChildViewById(rootView, id);
      if (echoLoopImage == null) {
        break missingId;
      }

      id = R.id.echoLoopSwitch;
      SwitchCompat echoLoopSwitch = ViewBindings.findChildViewById(rootView, id);
      if (echoLoopSwitch == null) {
        break missingId;
      }

      id = R.id.echoLoopTitle;
      TextView echoLoopTitle = ViewBindings.findChildViewById(rootView, id);
      if (echoLoopTitle == null) {
        break missingId;
      }

      id = R.id.hostSettings;
      Group hostSettings = ViewBindings.findChildViewById(rootView, id);
      if (hostSettings == null) {
        break missingId;
      }

      id = R.id.hostSettingsHeader;
      TextView hostSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (hostSettingsHeader == null) {
        break missingId;
      }

      id = R.id.infoHost;
      TextView infoHost = ViewBindings.findChildViewById(rootView, id);
      if (infoHost == null) {
        break missingId;
      }

      id = R.id.infoMeetingUrl;
      TextView infoMeetingUrl = ViewBindings.findChildViewById(rootView, id);
      if (infoMeetingUrl == null) {
        break missingId;
      }

      id = R.id.infoTitle;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.meetingSettingsHeader;
      TextView meetingSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (meetingSettingsHeader == null) {
        break missingId;
      }

      // The micVolume row, its icon and its title are required, but only the slider is kept.
      id = R.id.micVolume;
      RelativeLayout micVolume = ViewBindings.findChildViewById(rootView, id);
      if (micVolume == null) {
        break missingId;
      }

      id = R.id.micVolumeIcon;
      ImageView micVolumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (micVolumeIcon == null) {
        break missingId;
      }

      id = R.id.micVolumeSlider;
      Slider micVolumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (micVolumeSlider == null) {
        break missingId;
      }

      id = R.id.micVolumeTitle;
      TextView micVolumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (micVolumeTitle == null) {
        break missingId;
      }

      id = R.id.muteAll;
      TextView muteAll = ViewBindings.findChildViewById(rootView, id);
      if (muteAll == null) {
        break missingId;
      }

      id = R.id.muteAudioPrompt;
      SwitchCompat muteAudioPrompt = ViewBindings.findChildViewById(rootView, id);
      if (muteAudioPrompt == null) {
        break missingId;
      }

      id = R.id.noiseCancellation;
      RelativeLayout noiseCancellation = ViewBindings.findChildViewById(rootView, id);
      if (noiseCancellation == null) {
        break missingId;
      }

      id = R.id.noiseCancellationComment;
      TextView noiseCancellationComment = ViewBindings.findChildViewById(rootView, id);
      if (noiseCancellationComment == null) {
        break missingId;
      }

      id = R.id.noiseCancellationImage;
      ImageView noiseCancellationImage = ViewBindings.findChildViewById(rootView, id);
      if (noiseCancellationImage == null) {
        break missingId;
      }

      id = R.id.noiseCancellationTitle;
      TextView noiseCancellationTitle = ViewBindings.findChildViewById(rootView, id);
      if (noiseCancellationTitle == null) {
        break missingId;
      }

      id = R.id.securitySettings;
      RelativeLayout securitySettings = ViewBindings.findChildViewById(rootView, id);
      if (securitySettings == null) {
        break missingId;
      }

      id = R.id.securitySettingsComment;
      TextView securitySettingsComment = ViewBindings.findChildViewById(rootView, id);
      if (securitySettingsComment == null) {
        break missingId;
      }

      id = R.id.securitySettingsImage;
      ImageView securitySettingsImage = ViewBindings.findChildViewById(rootView, id);
      if (securitySettingsImage == null) {
        break missingId;
      }

      id = R.id.securitySettingsTitle;
      TextView securitySettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (securitySettingsTitle == null) {
        break missingId;
      }

      // The generic result of findChildViewById is cast to the declared type, so a view of another
      // type here throws ClassCastException.
      id = R.id.settingsLayout;
      ScrollView settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.titleEdit;
      TextView titleEdit = ViewBindings.findChildViewById(rootView, id);
      if (titleEdit == null) {
        break missingId;
      }

      // Found as a plain View because it is an included layout, bound just below.
      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The ToolbarBinding lives only in this local, so this binding gives no access to the
      // toolbar's views.
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      id = R.id.videoCodec;
      RelativeLayout videoCodec = ViewBindings.findChildViewById(rootView, id);
      if (videoCodec == null) {
        break missingId;
      }

      id = R.id.videoCodecComment;
      TextView videoCodecComment = ViewBindings.findChildViewById(rootView, id);
      if (videoCodecComment == null) {
        break missingId;
      }

      id = R.id.videoCodecTitle;
      TextView videoCodecTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoCodecTitle == null) {
        break missingId;
      }

      id = R.id.videoQuality;
      RelativeLayout videoQuality = ViewBindings.findChildViewById(rootView, id);
      if (videoQuality == null) {
        break missingId;
      }

      id = R.id.videoQualityComment;
      TextView videoQualityComment = ViewBindings.findChildViewById(rootView, id);
      if (videoQualityComment == null) {
        break missingId;
      }

      id = R.id.videoQualityImage;
      ImageView videoQualityImage = ViewBindings.findChildViewById(rootView, id);
      if (videoQualityImage == null) {
        break missingId;
      }

      id = R.id.videoQualityTitle;
      TextView videoQualityTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoQualityTitle == null) {
        break missingId;
      }

      id = R.id.videoStreamsSettingView;
      VideoStreamsSettingView videoStreamsSettingView = ViewBindings.findChildViewById(rootView, id);
      if (videoStreamsSettingView == null) {
        break missingId;
      }

      // Arguments follow constructor order, so adding a view means matching changes to the fields,
      // the constructor and this call.
      return new MeetingSettingsBinding((LinearLayout) rootView, backgroundBlurSwitch,
          developerSettings, echoLoopDetection, echoLoopSwitch, hostSettings, infoHost,
          infoMeetingUrl, infoTitle, micVolumeSlider, muteAll, muteAudioPrompt, noiseCancellation,
          noiseCancellationComment, securitySettings, titleEdit, videoCodec, videoCodecComment,
          videoQuality, videoQualityComment, videoStreamsSettingView);
    }
    // Only the first missing view is reported; lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
