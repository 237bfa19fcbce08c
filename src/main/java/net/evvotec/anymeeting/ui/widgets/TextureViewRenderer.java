/*
 * Draws video frames onto a TextureView by passing each frame to a SurfaceEglRenderer, and sizes
 * the view to the frame's aspect ratio. init must run on the main thread. It registers the view as
 * its own SurfaceTextureListener and initialises the EGL renderer with this view as the events
 * target. The texture lifecycle then creates the EGL surface when the texture appears, and
 * releases it when the texture goes, blocking until the release finishes. Resolution reports
 * update frameWidth/frameHeight and post a relayout, so onMeasure fits the view to the new frame
 * shape. setStream makes this view the sink of the stream's holder and mirrors local front-camera
 * video.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;

import net.evvotec.anymeeting.ViewStyleables;
import net.evvotec.anymeeting.janus.media.video.VideoSinkHolder;
import net.evvotec.anymeeting.ui.model.StreamItem;
import am.webrtc.EglBase;
import am.webrtc.GlRectDrawer;
import am.webrtc.RendererCommon;
import am.webrtc.SurfaceEglRenderer;
import am.webrtc.ThreadUtils;
import am.webrtc.VideoFrame;
import am.webrtc.VideoSink;

/**
 * TextureView based renderer for local and remote video streams.
 */
public final class TextureViewRenderer extends TextureView implements TextureView.SurfaceTextureListener, VideoSink,
        RendererCommon.RendererEvents, StreamRenderer {

  /**
   * Resource entry name of the view id, or empty when the lookup fails; used both as the renderer
   * name and as the log prefix.
   */
  private final String viewName;
  private final RendererCommon.VideoLayoutMeasure layoutMeasure;
  private final SurfaceEglRenderer eglRenderer;
  private RendererCommon.RendererEvents rendererEvents;
  /**
   * Aspect ratio source for onMeasure, already rotated; overwritten on every resolution change.
   */
  private int frameWidth;
  private int frameHeight;

  public TextureViewRenderer(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    String view;
    try {
      // A view without a resource id makes this lookup throw, and the name then falls back to
      // empty.
      view = getResources().getResourceEntryName(getId());
    } catch (Exception e) {
      view = "";
    }
    viewName = view;
    layoutMeasure = new RendererCommon.VideoLayoutMeasure();
    eglRenderer = new SurfaceEglRenderer(viewName);
    // Placeholder shape until the first frame arrives: 16x9 in landscape, 9x16 in portrait, so
    // measuring never starts from a zero size.
    frameWidth = isLandscape() ? 16 : 9;
    frameHeight = isLandscape() ? 9 : 16;
    if (attributeSet != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ViewStyleables.VIDEO_RENDERER_ATTRS);
      if (typedArray != null) {
        // Index 0 of the styled attributes is read as a ScalingType ordinal, defaulting to 1 when
        // the attribute is absent.
        RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.values()[typedArray.getInt(0, 1)];
        ThreadUtils.checkIsOnMainThread();
        // The same scaling applies whether or not the frame orientation matches the view's.
        layoutMeasure.setScalingType(scalingType, scalingType);
        requestLayout();
        typedArray.recycle();
      }
    }
  }

  private boolean isLandscape() {
    Resources resources = getResources();
    return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  @Override
  public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation, RendererCommon.ScalingType scalingTypeMismatchOrientation) {
    ThreadUtils.checkIsOnMainThread();
    this.layoutMeasure.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
    // The new scaling only takes effect through the next onMeasure, hence the relayout request.
    this.requestLayout();
  }

  /**
   * Init currently displayed stream.
   * @param stream - new stream to be rendered
   * @param relayout - not used by this renderer
   */
  @Override
  public void setStream(StreamItem stream, boolean relayout) {
    // A null stream or a stream without a holder registers no sink, but still resets mirroring
    // below.
    VideoSinkHolder holder = (stream == null) ? null : stream.getVideoSinkHolder();
    if (holder != null) {
      holder.setSink(this);
    }

    // Only local front-camera streams are mirrored; a null stream turns mirroring off.
    boolean shouldBeMirrored = stream != null && stream.isLocal() && stream.isFrontCamera();
    eglRenderer.setMirror(shouldBeMirrored);

  }

  /**
   * Initialize this class, sending some common parameters
   *
   * @param sharedContext the shared EGL context to use
   * @param rendererEvents an optional class for getting notified about SurfaceEglRenderer events
   */
  @Override
  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    // Makes the texture lifecycle drive createEglSurface and releaseEglSurface in the callbacks
    // below.
    this.setSurfaceTextureListener(this);
    int[] configAttributes = EglBase.CONFIG_PLAIN;
    GlRectDrawer drawer = new GlRectDrawer();
    ThreadUtils.checkIsOnMainThread();
    // Stored before eglRenderer.init, which receives this view as its events target; the callbacks
    // below forward to this listener when it is set.
    this.rendererEvents = rendererEvents;
    this.eglRenderer.init(sharedContext, this, configAttributes, drawer);
  }

  // VideoSink interface
  @Override
  public void onFrame(VideoFrame frame) {
    this.eglRenderer.onFrame(frame);
  }

  // RendererCommon.RendererEvents interface
  @Override
  public void onFirstFrameRendered() {
    // Read once into a local, so the null check and the call see the same listener.
    RendererCommon.RendererEvents events = this.rendererEvents;
    if (events != null) {
      events.onFirstFrameRendered();
    }

  }

  // RendererCommon.RendererEvents interface
  @Override
  public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    RendererCommon.RendererEvents events = this.rendererEvents;
    if (events != null) {
      events.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
    }

    // Rotations of 90 or 270 swap the sides: 640x480 at rotation 90 gives frameWidth 480 and
    // frameHeight 640, while 0 and 180 keep 640x480.
    int rotatedWidth = rotation != 0 && rotation != 180 ? videoHeight : videoWidth;
    int rotatedHeight = rotation != 0 && rotation != 180 ? videoWidth : videoHeight;
    this.frameWidth = rotatedWidth;
    this.frameHeight = rotatedHeight;
    // Posted, so the relayout runs on the view's thread whichever thread delivers this callback;
    // onMeasure then reads the new frame size.
    this.post(new Runnable() {
      @Override
      public final void run() {
        TextureViewRenderer.this.requestLayout();
      }
    });
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    ThreadUtils.checkIsOnMainThread();
    // The renderer crops or fits to this width-to-height ratio; for example, a 1080x1920 view
    // gives 0.5625.
    this.eglRenderer.setLayoutAspectRatio((float) (right - left) / (float) (bottom - top));
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    ThreadUtils.checkIsOnMainThread();
    // Fits the frame's aspect ratio into the parent's measure specs according to the scaling type.
    Point size = this.layoutMeasure.measure(widthSpec, heightSpec, this.frameWidth, this.frameHeight);
    this.setMeasuredDimension(size.x, size.y);
    this.logMessage("onMeasure(). New size: " + size.x + "x" + size.y);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    this.logMessage("onSurfaceTextureAvailable: " + surface + " size: " + width + 'x' + height);
    ThreadUtils.checkIsOnMainThread();
    // Rendering to the texture can only start once this EGL surface exists.
    this.eglRenderer.createEglSurface(surface);
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    this.logMessage("onSurfaceTextureSizeChanged: " + surface + " size: " + width + 'x' + height);
    ThreadUtils.checkIsOnMainThread();
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    this.logMessage("onSurfaceTextureDestroyed: " + surface);
    ThreadUtils.checkIsOnMainThread();
    // ReleaseCallback counts this latch down once the renderer has let go of the surface. Waiting
    // keeps the main thread here until then. Returning true then lets TextureView release the
    // SurfaceTexture.
    CountDownLatch completionLatch = new CountDownLatch(1);
    this.eglRenderer.releaseEglSurface(new ReleaseCallback(completionLatch));
    ThreadUtils.awaitUninterruptibly(completionLatch);
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
  }

  @Override
  public void release() {
    this.eglRenderer.release();
  }

  private void logMessage(String message) {
    // Prefixes every log line with the view name, so that several renderers can be told apart in
    // the log.
    j.a.a.a(viewName + ' ' + message);
  }
}
