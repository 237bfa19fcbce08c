/*
 * Base for physics-driven animations that write a float onto a target through a
 * FloatValueAccessor, one frame at a time. As a scheduler frame callback, onFrame finds the
 * elapsed time and asks the subclass's updateValueAndVelocity to advance value and velocity. It
 * then clamps the value, writes it and notifies update listeners. When the subclass reports
 * completion, the animation deregisters, resets its frame and start-value state, and fires end
 * listeners. The constructor picks a visibility threshold by comparing the property with the
 * built-in View properties.
 */
package app.animation;

import android.view.View;

import java.util.ArrayList;

import app.serial.FloatValueAccessor;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>>
        implements AnimationFrameScheduler.FrameCallback {
    /**
     * Each built-in property casts its target to View, so it only works on View targets.
     */
    public static final FloatProperty SCALE_X = new FloatProperty("scaleX") {
        @Override
        public void setFloatValue(Object object, float value) {
            ((View) object).setScaleX(value);
        }

        @Override
        public float getFloatValue(Object object) {
            return ((View) object).getScaleX();
        }
    };

    public static final FloatProperty SCALE_Y = new FloatProperty("scaleY") {
        @Override
        public void setFloatValue(Object object, float value) {
            ((View) object).setScaleY(value);
        }

        @Override
        public float getFloatValue(Object object) {
            return ((View) object).getScaleY();
        }
    };
    public static final FloatProperty ROTATION = new FloatProperty("rotation") {
        @Override
        public void setFloatValue(Object object, float value) {
            ((View) object).setRotation(value);
        }

        @Override
        public float getFloatValue(Object object) {
            return ((View) object).getRotation();
        }
    };
    public static final FloatProperty ROTATION_X = new FloatProperty("rotationX") {
        @Override
        public void setFloatValue(Object object, float value) {
            ((View) object).setRotationX(value);
        }

        @Override
        public float getFloatValue(Object object) {
            return ((View) object).getRotationX();
        }
    };

    public static final FloatProperty ROTATION_Y = new FloatProperty("rotationY") {
        @Override
        public void setFloatValue(Object object, float value) {
            ((View) object).setRotationY(value);
        }

        @Override
        public float getFloatValue(Object object) {
            return ((View) object).getRotationY();
        }
    };
    public static final FloatProperty ALPHA =
            new FloatProperty("alpha") {
                @Override
                public void setFloatValue(Object object, float value) {
                    ((View) object).setAlpha(value);
                }

                @Override
                public float getFloatValue(Object object) {
                    return ((View) object).getAlpha();
                }
            };

    final Object target;
    final FloatValueAccessor property;
    float velocity = 0;

    /**
     * Starts at Float.MAX_VALUE until setStartValue supplies a real value. onFrame caps the value
     * at that bound and floors it at minValue.
     */
    float value = Float.MAX_VALUE;

    float minValue = -Float.MAX_VALUE;

    /**
     * Zero means no frame has been seen yet since the last start or finish.
     */
    private long lastFrameTime = 0;

    private float valueThreshold;

    boolean startValueSet = false;

    boolean running = false;

    private final ArrayList<OnAnimationEndListener> endListeners = new ArrayList<>();

    private final ArrayList<OnAnimationUpdateListener> updateListeners = new ArrayList<>();

    <K> DynamicAnimation(final K object, final FloatValueAccessor property) {
        target = object;
        this.property = property;

        // Identity comparison picks the threshold. For example, rotation gets 0.1 degrees and
        // alpha or scale get 1/256. Any other accessor gets 1 pixel.
        if (this.property == ROTATION || this.property == ROTATION_X || this.property == ROTATION_Y) {
            valueThreshold = 0.1f;
        } else if (this.property == ALPHA) {
            valueThreshold = MIN_VISIBLE_CHANGE_ALPHA;
        } else if (this.property == SCALE_X || this.property == SCALE_Y) {
            valueThreshold = MIN_VISIBLE_CHANGE_SCALE;
        } else {
            valueThreshold = MIN_VISIBLE_CHANGE_PIXELS;
        }
    }

    private static <T> void removeNullEntries(ArrayList<T> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            T value = list.get(i);
            if (value == null) {
                list.remove(i);
            }
        }
    }

    /**
     * Subclasses advance value and velocity by deltaT milliseconds and return true once the
     * animation should stop.
     */
    abstract boolean updateValueAndVelocity(long deltaT);

    @Override
    public final boolean onFrame(long frameTime) {
        long deltaT;
        // The first frame has no previous time to measure from, so it only records the time and
        // writes the current value. Frames at 1000 and 1016 then give deltaT 16.
        if (lastFrameTime == 0) {
            lastFrameTime = frameTime;
            setPropertyValue(value);
            return false;
        }
        deltaT = frameTime - lastFrameTime;
        lastFrameTime = frameTime;
        boolean finished = updateValueAndVelocity(deltaT);
        value = Math.min(value, Float.MAX_VALUE);
        value = Math.max(value, minValue);

        setPropertyValue(value);
        if (finished) {
            // Resetting lastFrameTime to zero makes the next run treat its first frame as a fresh
            // start instead of measuring a gap across runs.
            running = false;
            AnimationFrameScheduler.getInstance().removeAnimationCallback(this);
            lastFrameTime = 0;
            startValueSet = false;
            for (int i = 0; i < endListeners.size(); i++) {
                if (endListeners.get(i) != null) {
                    endListeners.get(i).onAnimationEnd();
                }
            }
            // End listeners may have been nulled out, so the list is compacted after the loop
            // rather than during it.
            removeNullEntries(endListeners);
        }
        return finished;
    }

    @SuppressWarnings("unchecked")
    final void setPropertyValue(float value) {
        // The update listeners below run after each write, including the first-frame write.
        property.setFloatValue(target, value);
        for (int i = 0; i < updateListeners.size(); i++) {
            if (updateListeners.get(i) != null) {
                updateListeners.get(i).onAnimationUpdate();
            }
        }
        removeNullEntries(updateListeners);
    }

    private static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;

    private static final float MIN_VISIBLE_CHANGE_SCALE = 1f / 256f;

    private static final float MIN_VISIBLE_CHANGE_ALPHA = 1f / 256f;

    @SuppressWarnings("unchecked")
    public final T setStartValue(float startValue) {
        value = startValue;
        startValueSet = true;
        return (T) this;
    }
    final float getValueThreshold() {
        // Three quarters of the base threshold: 0.75 px for pixel properties, 0.075 for rotation,
        // and about 0.0029 for scale or alpha.
        return valueThreshold * 0.75f;
    }
    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate();
    }


    /**
     * The name passed in is not stored; properties are told apart only by object identity.
     */
    public static abstract class FloatProperty extends FloatValueAccessor {

        FloatProperty(final String name) {
        }
    }

    /**
     * A mutable holder for one step's result. SpringForce reuses one instance across calls.
     */
    static final class MassState {
        float value;
        float velocity;
    }

}
