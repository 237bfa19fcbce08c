// Stand-in for WebRTC's Android library under its original package name, for the few files that
// import it (the rest of the app uses am.webrtc): plain Java, only the members called.
package org.webrtc;

import android.graphics.Point;
import android.view.View;

public class RendererCommon {
  public interface RendererEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  public interface GlDrawer {
    void release();
  }

  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

  public static class VideoLayoutMeasure {
    private float matchFraction = 0.5625f;
    private float mismatchFraction = 0.5625f;

    private static float fraction(ScalingType t) {
      return t == ScalingType.SCALE_ASPECT_FIT ? 1f : t == ScalingType.SCALE_ASPECT_FILL ? 0f : 0.5625f;
    }

    public void setScalingType(ScalingType match, ScalingType mismatch) {
      matchFraction = fraction(match);
      mismatchFraction = fraction(mismatch);
    }

    public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
      int maxWidth = View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
      int maxHeight = View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
      if (frameWidth == 0 || frameHeight == 0 || maxWidth == 0 || maxHeight == 0) return new Point(maxWidth, maxHeight);
      float frameAspect = frameWidth / (float) frameHeight;
      float fraction = (frameAspect > 1f) == (maxWidth / (float) maxHeight > 1f) ? matchFraction : mismatchFraction;
      Point size = new Point(maxWidth, maxHeight);
      if (fraction != 0) {
        size.x = Math.min(maxWidth, Math.round(maxHeight / fraction * frameAspect));
        size.y = Math.min(maxHeight, Math.round(maxWidth / fraction / frameAspect));
      }
      if (View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY) size.x = maxWidth;
      if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) size.y = maxHeight;
      return size;
    }
  }
}
