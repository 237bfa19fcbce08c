/*
 * A SurfaceView that renders WebRTC video frames through a SurfaceEglRenderer. It measures itself
 * with VideoLayoutMeasure from the current frame size. When fixed size is enabled, it also shrinks
 * the surface buffer to the frame cropped to the layout's aspect ratio. Resolution events from the
 * renderer are forwarded to an optional listener, and the frame update runs on the main thread.
 * The frame size is saved with the orientation, so it can be swapped back when the view is
 * restored in the other orientation.
 */
package net.evvotec.anymeeting.ui.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import net.evvotec.logger.LoggerFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import am.webrtc.EglBase;
import am.webrtc.GlRectDrawer;
import am.webrtc.RendererCommon;
import am.webrtc.SurfaceEglRenderer;
import am.webrtc.ThreadUtils;
import am.webrtc.VideoFrame;
import am.webrtc.VideoSink;

public class SurfaceViewRendererExt extends SurfaceView implements SurfaceHolder.Callback,
        VideoSink, RendererCommon.RendererEvents {

    /**
     * Resource entry name of the view's id, used to name the renderer and to prefix log lines; it
     * is empty when the id has no resource name.
     */
    private final String resourceName;

    /**
     * Set by init; receives forwarded first-frame and resolution events, and stays null until init
     * is called.
     */
    @Nullable
    private RendererCommon.RendererEvents rendererEvents;

    private final RendererCommon.VideoLayoutMeasure layoutMeasure;

    /**
     * Added as a second holder callback so that surface lifecycle events reach it as well; init
     * registers this view as its event receiver.
     */
    private final SurfaceEglRenderer eglRenderer;

    private boolean fixedSizeEnabled;
    /**
     * Last size passed to setFixedSize; 0 x 0 means the holder is sized from layout.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Frame size with rotation applied; 0 means unknown, which turns off fixed sizing.
     */
    private int frameWidth;
    private int frameHeight;

    // Keeps the frame size together with the orientation it was saved in.
    public static final class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            @NotNull
            public SavedState createFromParcel(@NotNull Parcel source) {
                return new SavedState(source);
            }

            @Override
            @NotNull
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private boolean landscape;
        private int frameWidth;
        private int frameHeight;

        public final boolean isLandscape() {
            return landscape;
        }

        public final void setLandscape(boolean landscape) {
            this.landscape = landscape;
        }

        public final int getFrameWidth() {
            return frameWidth;
        }

        public final void setFrameWidth(int frameWidth) {
            this.frameWidth = frameWidth;
        }

        public final int getFrameHeight() {
            return frameHeight;
        }

        public final void setFrameHeight(int frameHeight) {
            this.frameHeight = frameHeight;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Writes landscape, then height, then width; the Parcel constructor must read them in
            // this same order.
            out.writeInt(this.landscape ? 1 : 0);
            out.writeInt(this.frameHeight);
            out.writeInt(this.frameWidth);
        }

        public SavedState(Parcel in) {
            super(in);
            this.landscape = in.readInt() != 0;
            this.frameHeight = in.readInt();
            this.frameWidth = in.readInt();
        }

        /**
         * Wraps the parent view's state; the fields stay false and 0 until the setters fill them.
         */
        public SavedState(Parcelable in) {
            super(in);
        }
    }

    public SurfaceViewRendererExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutMeasure = new RendererCommon.VideoLayoutMeasure();
        String resourceName;
        try {
            Resources resources = this.getResources();
            int id = this.getId();
            // A view without an id gives NO_ID, and the lookup then throws NotFoundException,
            // which falls back to an empty name.
            resourceName = resources.getResourceEntryName(id);
        } catch (Resources.NotFoundException notFoundException) {
            resourceName = "";
        }

        this.resourceName = resourceName;
        this.eglRenderer = new SurfaceEglRenderer(this.resourceName);
        // This view and the renderer are both registered, so each sees surface creation and
        // destruction.
        this.getHolder().addCallback(this);
        this.getHolder().addCallback(this.eglRenderer);
    }

    private final boolean isLandscape() {
        Resources resources = this.getResources();
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private final void logMessage(String string) {
        LoggerFactory.INSTANCE.createLogger("SurfaceViewRendererExt", "UI", null).d(this.resourceName + ": " + string, null, null);
    }

    // Crops the frame to the layout aspect ratio so the surface buffer is no larger than needed.
    private final void updateSurfaceSize() {
        ThreadUtils.checkIsOnMainThread();
        // Any unknown size, or fixed size turned off, falls through to layout-driven sizing.
        if (this.fixedSizeEnabled && this.frameWidth != 0 && this.frameHeight != 0
                && this.getWidth() != 0 && this.getHeight() != 0) {
            float layoutAspectRatio = (float) this.getWidth() / this.getHeight();
            int drawnFrameWidth = this.frameWidth;
            int drawnFrameHeight = this.frameHeight;
            // For example, a 1000 x 500 layout (ratio 2.0) and a 640 x 480 frame (ratio 1.33) take
            // the else branch: the height becomes 640 / 2 = 320, giving a 640 x 320 surface. A
            // 1920 x 1080 frame gives 1920 x 960, capped by the layout to 1000 x 500.
            if ((float) drawnFrameWidth / drawnFrameHeight > layoutAspectRatio) {
                drawnFrameWidth = (int) (drawnFrameHeight * layoutAspectRatio);
            } else {
                drawnFrameHeight = (int) (drawnFrameWidth / layoutAspectRatio);
            }

            int displayWidth = Math.min(this.getWidth(), drawnFrameWidth);
            int displayHeight = Math.min(this.getHeight(), drawnFrameHeight);
            this.logMessage(new StringBuilder("updateSurfaceSize fixed. Layout size: ")
                    .append(this.getHeight()).append('x').append(this.getWidth())
                    .append(", frame size: ").append(this.frameWidth).append('x').append(this.frameHeight)
                    .append(", requested surface size: ").append(displayHeight).append('x').append(displayWidth)
                    .append(", old surface size: ").append(this.surfaceWidth).append('x').append(this.surfaceHeight)
                    .toString());
            // setFixedSize is called only when the size changes, which avoids repeated surface
            // resizes on every layout.
            if (displayWidth != this.surfaceWidth || displayHeight != this.surfaceHeight) {
                this.surfaceWidth = displayWidth;
                this.surfaceHeight = displayHeight;
                this.getHolder().setFixedSize(displayWidth, displayHeight);
            }
        } else {
            // Resetting the cached size ensures that re-enabling fixed size calls setFixedSize
            // again, even for the same dimensions.
            this.surfaceHeight = 0;
            this.surfaceWidth = 0;
            this.getHolder().setSizeFromLayout();
        }
    }

    public final void setScalingType(RendererCommon.ScalingType matchOrientation,
            RendererCommon.ScalingType mismatchOrientation) {
        ThreadUtils.checkIsOnMainThread();
        this.layoutMeasure.setScalingType(matchOrientation, mismatchOrientation);
        // Requests a new layout so that onMeasure applies the new scaling types.
        this.requestLayout();
    }

    public void init(EglBase.Context eglContext, RendererCommon.RendererEvents rendererEvents) {
        ThreadUtils.checkIsOnMainThread();
        this.rendererEvents = rendererEvents;
        // Passing this as the event receiver routes the renderer's callbacks through this view to
        // rendererEvents.
        this.eglRenderer.init(eglContext, this, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public final void clearImage() {
        this.eglRenderer.clearImage();
    }

    public final void setFixedSizeEnabled(boolean fixedSizeEnabled) {
        ThreadUtils.checkIsOnMainThread();
        this.fixedSizeEnabled = fixedSizeEnabled;
        // Applies the change at once instead of waiting for the next layout.
        this.updateSurfaceSize();
    }

    public final void setFrameSize(@Nullable Size frameSize) {
        // Takes effect only while either frame dimension is still 0; after that, only resolution
        // events and state restore change the size.
        if (this.frameHeight == 0 || this.frameWidth == 0) {
            // With a null size, the default is 16 x 9, which becomes 9 x 16 in portrait.
            this.frameWidth = frameSize != null ? frameSize.getWidth() : 16;
            this.frameHeight = frameSize != null ? frameSize.getHeight() : 9;
            // Swap the dimensions in portrait orientation
            if (!this.isLandscape()) {
                int width = this.frameWidth;
                this.frameWidth = this.frameHeight;
                this.frameHeight = width;
            }
        }
    }

    public final void setMirror(boolean mirror) {
        this.eglRenderer.setMirror(mirror);
    }

    @Override
    public void onFirstFrameRendered() {
        RendererCommon.RendererEvents rendererEvents = this.rendererEvents;
        if (rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        this.eglRenderer.onFrame(frame);
    }

    @Override
    public void onFrameResolutionChanged(final int videoWidth, final int videoHeight, final int rotation) {
        RendererCommon.RendererEvents rendererEvents = this.rendererEvents;
        if (rendererEvents != null) {
            // The listener is called on the thread that delivers the event, before the size update
            // below.
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }

        // For 90 or 270 degrees the dimensions swap: for example, a 640 x 480 frame at 90 becomes
        // 480 x 640.
        final int rotatedWidth = rotation != 0 && rotation != 180 ? videoHeight : videoWidth;
        final int rotatedHeight = rotation != 0 && rotation != 180 ? videoWidth : videoHeight;
        Runnable update = new Runnable() {
            @Override
            public final void run() {
                SurfaceViewRendererExt.this.frameWidth = rotatedWidth;
                SurfaceViewRendererExt.this.frameHeight = rotatedHeight;
                SurfaceViewRendererExt.this.updateSurfaceSize();
                SurfaceViewRendererExt.this.requestLayout();
            }
        };
        Thread currentThread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        if (currentThread == mainLooper.getThread()) {
            update.run();
        } else {
            // updateSurfaceSize requires the main thread, so calls from renderer threads are
            // posted to it.
            this.post(update);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ThreadUtils.checkIsOnMainThread();
        // Gives the renderer the view's aspect ratio so it can crop frames to fit.
        this.eglRenderer.setLayoutAspectRatio((float) (right - left) / (float) (bottom - top));
        this.updateSurfaceSize();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        ThreadUtils.checkIsOnMainThread();
        // Size comes from the frame dimensions and the configured scaling types within the given
        // specs.
        Point size = this.layoutMeasure.measure(widthSpec, heightSpec, this.frameWidth, this.frameHeight);
        this.setMeasuredDimension(size.x, size.y);
        this.logMessage(new StringBuilder("onMeasure(). New size: ")
                .append(size.x).append("x").append(size.y).toString());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Swaps the dimensions when the orientation differs: for example, 1280 x 720 saved in
            // landscape restores as 720 x 1280 in portrait.
            if (savedState.isLandscape() == this.isLandscape()) {
                this.frameWidth = savedState.getFrameWidth();
                this.frameHeight = savedState.getFrameHeight();
            } else {
                this.frameWidth = savedState.getFrameHeight();
                this.frameHeight = savedState.getFrameWidth();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState;
        // Orientation and frame size are saved only when the parent supplies a state to wrap;
        // otherwise null is returned.
        if (superState != null) {
            savedState = new SavedState(superState);
        } else {
            savedState = null;
        }

        if (savedState != null) {
            savedState.setLandscape(this.isLandscape());
        }

        if (savedState != null) {
            savedState.setFrameWidth(this.frameWidth);
        }

        if (savedState != null) {
            savedState.setFrameHeight(this.frameHeight);
        }

        return savedState;
    }

    public void release() {
        // Releases the EGL renderer; the view should not be used for rendering afterwards.
        this.eglRenderer.release();
    }

    @Override
    public void surfaceCreated(@NotNull SurfaceHolder holder) {
        ThreadUtils.checkIsOnMainThread();
        // A new surface starts without a fixed size, so the cached size is cleared to force
        // updateSurfaceSize to apply it again.
        this.surfaceHeight = 0;
        this.surfaceWidth = 0;
        this.updateSurfaceSize();
    }

    @Override
    public void surfaceChanged(@NotNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NotNull SurfaceHolder holder) {
    }
}
