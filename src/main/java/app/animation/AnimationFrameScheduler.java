/*
 * Runs per-frame animation callbacks on the current thread, driven by the platform Choreographer.
 * Adding a callback to an empty list posts a Choreographer frame. Each frame, FrameClock.tick
 * stamps the uptime, runs doAnimationFrame over the list, and posts the next frame while any
 * callbacks remain. Removing a callback only nulls its list slot and flags cleanup, so the index
 * loop stays valid even when a callback removes itself mid-frame. The nulls are then compacted
 * once the loop ends. getInstance gives one scheduler per thread.
 */
package app.animation;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

import iterators.ArrayBackedMap;

final class AnimationFrameScheduler {
    /**
     * Maps a callback to an uptime cutoff in milliseconds. Until that cutoff passes, the callback
     * is skipped each frame; once it passes, the entry is dropped.
     */
    private final ArrayBackedMap<FrameCallback, Long> callbacks;
    /**
     * Slots may hold null between a removal and the next cleanup pass. Order of insertion is the
     * order of invocation.
     */
    final ArrayList<FrameCallback> callbackList;


    private ChoreographerFrameProvider frameProvider;
    private final FrameClock frameClock;
    long lastFrameTime;
    private boolean cleanupPending;
    /**
     * Each thread lazily gets its own scheduler, so callbacks must be added and removed on the
     * thread whose Choreographer drives them.
     */
    public static final ThreadLocal<AnimationFrameScheduler> threadInstance = new ThreadLocal<>();

    AnimationFrameScheduler() {
        callbacks = new ArrayBackedMap<>();
        callbackList = new ArrayList<>();
        frameClock = new FrameClock();
        lastFrameTime = 0;
        cleanupPending = false;
    }

    public static AnimationFrameScheduler getInstance() {
        if (threadInstance.get() == null) {
            threadInstance.set(new AnimationFrameScheduler());
        }
        return threadInstance.get();
    }

    public final void addAnimationCallback(FrameCallback callback) {
        // A frame is posted only when the list is empty, which starts the loop. While callbacks
        // remain, tick keeps posting frames, so posting here again would queue duplicates.
        if (callbackList.size() == 0) {
            if (frameProvider == null) {
                frameProvider = new ChoreographerFrameProvider(frameClock);
            }
            frameProvider.postFrame();
        }
        // A duplicate add is ignored, so a callback runs at most once per frame.
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    final void doAnimationFrame(long frameTime) {
        long currentTime = SystemClock.uptimeMillis();

        // Size is re-read on each pass, so a callback added during this frame also runs within it.
        for (int i = 0; i < callbackList.size(); i++) {
            FrameCallback callback = callbackList.get(i);
            if (callback == null) {
                continue;
            }
            boolean canRunCallback = true;
            if (callbacks.getOrDefault(callback, null) != null) {
                long delayCutoff = callbacks.getOrDefault(callback, null);
                if (delayCutoff < currentTime) {
                    callbacks.remove(callback);
                } else {
                    canRunCallback = false;
                }
            }
            if (canRunCallback) {
                // The boolean returned by onFrame is not used here; finished callbacks deregister
                // themselves through removeAnimationCallback.
                callback.onFrame(frameTime);
            }
        }
        if (cleanupPending) {
            // Walks backwards so that removing an index does not shift the slots still to be
            // checked.
            for (int i = callbackList.size() - 1; i >= 0; i--) {
                if (callbackList.get(i) == null) {
                    callbackList.remove(i);
                }
            }
            cleanupPending = false;
        }
    }

    final FrameProvider getFrameProvider() {
        if (frameProvider == null) {
            frameProvider = new ChoreographerFrameProvider(frameClock);
        }
        return frameProvider;
    }

    public final void removeAnimationCallback(FrameCallback callback) {
        callbacks.remove(callback);
        int id = callbackList.indexOf(callback);
        if (id >= 0) {
            // Nulling instead of removing keeps the indices of the running loop in
            // doAnimationFrame unchanged when a callback removes itself during onFrame.
            callbackList.set(id, null);
            cleanupPending = true;
        }
    }


    interface FrameCallback {
        boolean onFrame(long frameTime);
    }

    private static final class ChoreographerFrameProvider extends FrameProvider {
        private final Choreographer choreographer;
        private final Choreographer.FrameCallback frameCallback;

        ChoreographerFrameProvider(FrameClock frameClock) {
            super(frameClock);
            this.choreographer = Choreographer.getInstance();
            this.frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // The Choreographer timestamp is ignored; tick takes its own uptime in
                    // milliseconds instead.
                    frameClock.tick();
                }
            };
        }

        @Override
        void postFrame() {
            choreographer.postFrameCallback(frameCallback);
        }
    }

    final class FrameClock {
        final void tick() {
            lastFrameTime = SystemClock.uptimeMillis();
            doAnimationFrame(lastFrameTime);
            // Cleanup has already run inside doAnimationFrame, so a nonzero size here means live
            // callbacks remain and another frame is needed.
            if (callbackList.size() > 0) {
                getFrameProvider().postFrame();
            }
        }
    }

    abstract static class FrameProvider {
        final FrameClock frameClock;

        FrameProvider(FrameClock frameClock) {
            this.frameClock = frameClock;
        }

        abstract void postFrame();
    }

}
