/*
 * Renders one stream at a time through a SurfaceViewRendererExt. setStream detaches the previously
 * bound holder if it still points at this view, then attaches the new holder and applies its frame
 * size. After a layout change it also clears the image. Mirroring follows local front-camera
 * streams. Scaling comes from a styled attribute at construction, and init and release log after
 * delegating to the superclass.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import am.webrtc.EglBase;
import am.webrtc.RendererCommon;

import kotlin.jvm.internal.Intrinsics;
import net.evvotec.anymeeting.ViewStyleables;
import net.evvotec.anymeeting.janus.media.video.VideoSinkHolder;
import net.evvotec.anymeeting.ui.model.StreamItem;

public final class VideoViewImpl extends SurfaceViewRendererExt implements StreamRenderer {

  private VideoSinkHolder currentStream;

  public VideoViewImpl(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewStyleables.VIDEO_RENDERER_ATTRS);
      if (typedArray != null) {
        // Index 0 is read as a ScalingType ordinal, default 1, and used for both orientation
        // cases.
        RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.values()[typedArray.getInt(0, 1)];
        setScalingType(scalingType, scalingType);
        typedArray.recycle();
      }
    }

    // Fixed-size mode is on only from API level 24 upward.
    setFixedSizeEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
  }

  /**
   * Binds the view to a new stream. If layoutChanges is set, the image is
   * cleared afterwards.
   *
   * @param stream - new stream to be rendered
   * @param layoutChanges - flag indicating whether layout was changed
   */
  @Override
  public void setStream(StreamItem stream, boolean layoutChanges) {
    boolean shouldBeMirrored;
    if (stream != null) {
      VideoSinkHolder holder = stream.getVideoSinkHolder();
      if (holder != null) {
        // Already bound to this holder: returns early, leaving frame size and mirroring as they
        // were.
        if (Intrinsics.areEqual(holder.getSink(), this)) {
          return;
        }
        // The old holder is unbound only if it still points at this view, so a holder since taken
        // by another renderer keeps its sink.
        if (Intrinsics.areEqual(currentStream != null ? currentStream.getSink() : null, this)) {
          VideoSinkHolder previous = currentStream;
          if (previous != null) {
            previous.setSink(null);
          }
        }
        currentStream = holder;
        holder.setSink(this);
        setFrameSize(stream.getFrameSize());
        if (layoutChanges) {
          // Posted, so the clear runs on the view's thread after the current work rather than
          // inside setStream.
          post((Runnable) (new Runnable() {
            @Override
            public final void run() {
              clearImage();
            }
          }));
        }
      }
    }

    // Also reached for a null stream or a missing holder; a null stream turns mirroring off.
    shouldBeMirrored = stream != null && stream.isLocal() && stream.isFrontCamera();
    setMirror(shouldBeMirrored);
  }

  @Override
  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    super.init(sharedContext, rendererEvents);
    j.a.a.a("Initialised videoView " + this);
  }

  @Override
  public void release() {
    super.release();
    j.a.a.a("Released videoView " + this);
  }
}
