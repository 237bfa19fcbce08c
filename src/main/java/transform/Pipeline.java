/*
 * Runs a fixed sequence of transforms, feeding each step's result into the next. Steps are
 * collected through Builder, whose constructor is protected, so a subclass must create a Builder
 * and pass it to the protected Pipeline constructor. The builder also records where each step
 * class sits in the sequence.
 */
package transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pipeline<T> {
    protected final ArrayList steps;
    protected final Map<String, List<Integer>> stepIndicesByName;

    protected Pipeline(Builder<T> builder) {
        this.steps = builder.steps;
        // Wrapped as read-only, so code holding the pipeline cannot change the index map through
        // this field.
        this.stepIndicesByName = Collections.unmodifiableMap(builder.stepIndicesByName);
    }

    /**
     * Applies the steps in the order they were added; with no steps, the input comes back
     * unchanged.
     */
    public final T run(T input) {
        for (Object elem : this.steps) {
            @SuppressWarnings("unchecked")
            Transform<T> step = (Transform<T>) elem;
            input = step.apply(input);
        }
        return input;
    }

    public static class Builder<T> {
        private final ArrayList steps = new ArrayList<Transform<T>>();
        private final HashMap stepIndicesByName = new HashMap<String, List<Integer>>();

        protected Builder() {
        }

        public final Builder<T> addStep(Transform<T> step) {
            steps.add(step);
            // Records the step's position under its class name
            String stepName = step.getClass().getName();
            if (!stepIndicesByName.containsKey(stepName)) {
                stepIndicesByName.put(stepName, new ArrayList<Integer>());
            }
            List<Integer> indices = (List<Integer>) stepIndicesByName.get(stepName);
            // Positions are zero-based and grouped by step class; for example, adding A, B, A
            // gives A the list [0, 2] and B the list [1].
            indices.add(steps.size() - 1);
            return this;
        }
    }
}
