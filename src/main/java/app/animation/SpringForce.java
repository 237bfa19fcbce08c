/*
 * Computes the closed-form motion of a damped spring toward finalPosition, giving the position and
 * velocity reached after a time step. Stiffness sets naturalFrequency as its square root, and the
 * damping ratio selects the overdamped, critically damped or underdamped formula. The derived
 * coefficients are cached, and updateState recomputes them whenever a setter has cleared isDirty.
 * setAbsDisplacement fills the thresholds that isAtEquilibrium tests. A final position must be set
 * before updateState runs, or it throws.
 */
package app.animation;

public final class SpringForce {
    private double absDisplacement;

    private double displacementThreshold;

    double naturalFrequency;

    double dampingRatio;

    private final DynamicAnimation.MassState mState;

    public SpringForce(float finalPosition) {
        mState = new DynamicAnimation.MassState();

        this.finalPosition = finalPosition;
        // Default stiffness 1500 gives a naturalFrequency of about 38.73 with damping ratio 0.5.
        naturalFrequency = Math.sqrt(1500);
        dampingRatio = 0.5f;
    }

    public SpringForce() {
        // Double.MAX_VALUE marks the final position as unset. The next coefficient recompute in
        // updateState rejects it.
        finalPosition = Double.MAX_VALUE;

        naturalFrequency = Math.sqrt(1500);
        dampingRatio = 0.5f;
        mState = new DynamicAnimation.MassState();
    }

    public final boolean isAtEquilibrium(float value, float velocity) {
        // Both tests are strict, and both thresholds stay zero until setAbsDisplacement runs, so
        // until then this always returns false.
        return Math.abs(velocity) < displacementThreshold
                && Math.abs(value - getFinalPosition()) < absDisplacement;
    }

    public static final float DAMPING_RATIO_NO_BOUNCY = 1.0f;

    private double dampedFreq;
    private double gammaPlus;
    private double gammaMinus;
    private double finalPosition;


    /**
     * False means the cached gamma and dampedFreq values must be recomputed on the next
     * updateState. The setters clear it for that reason.
     */
    private boolean isDirty = false;

    public final SpringForce setDampedNoBounce() {
        dampingRatio = DAMPING_RATIO_NO_BOUNCY;
        isDirty = false;
        return this;
    }

    public final SpringForce setStiffness(float stiffness) {
        if (stiffness <= 0) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        naturalFrequency = Math.sqrt(stiffness);
        isDirty = false;
        return this;
    }

    final void setAbsDisplacement(double absDisplacement) {
        this.absDisplacement = Math.abs(absDisplacement);
        // The velocity threshold is 62.5 times the position threshold. For example, -2 gives a
        // displacement threshold of 2 and a velocity threshold of 125.
        this.displacementThreshold = this.absDisplacement * 62.5;
    }

    final DynamicAnimation.MassState updateState(
            double lastDisplacementFromEquilibrium, double lastVelocity, long deltaT) {
        if (!isDirty) {
            if (finalPosition == Double.MAX_VALUE) {
                throw new IllegalStateException(
                        "Error: Final position of the spring must be set before the animation starts");
            }
            if (dampingRatio > 1) { // Over damping
                // With damping 2 and naturalFrequency 10, gammaPlus is about -2.68 and gammaMinus
                // about -37.32.
                gammaPlus =
                        -dampingRatio * naturalFrequency
                                + naturalFrequency * Math.sqrt(dampingRatio * dampingRatio - 1);
                gammaMinus =
                        -dampingRatio * naturalFrequency
                                - naturalFrequency * Math.sqrt(dampingRatio * dampingRatio - 1);
            } else if (dampingRatio >= 0 && dampingRatio < 1) { // Underdamping
                // With damping 0.5 and naturalFrequency about 38.73, dampedFreq is about 33.54.
                dampedFreq = naturalFrequency * Math.sqrt(1 - dampingRatio * dampingRatio);
            }
            isDirty = true;
        }
        // deltaT arrives in milliseconds; 16 ms becomes 0.016 s for the exponents.
        double deltaTInSec = deltaT / 1000.0;
        // The first argument is an absolute position made relative here. For example, 120 with
        // finalPosition 100 gives l = 20, and finalPosition is added back to the result.
        double l = lastDisplacementFromEquilibrium - finalPosition;
        double velocity;
        double position;
        if (dampingRatio > 1) { // Overdamping
            // B and A are fitted so that the position at time zero equals l and the velocity
            // equals lastVelocity.
            double B =
                    (lastVelocity - gammaPlus * l) / (gammaMinus - gammaPlus);
            double A = l - B;
            position = A * Math.pow(Math.E, gammaPlus * deltaTInSec)
                    + B * Math.pow(Math.E, gammaMinus * deltaTInSec);
            velocity = A * gammaPlus * Math.pow(Math.E, gammaPlus * deltaTInSec)
                    + B * gammaMinus * Math.pow(Math.E, gammaMinus * deltaTInSec);
        } else if (dampingRatio == 1) { // Critical damping
            double A = l;
            // Critical damping: A is the starting offset and B folds in the starting velocity, so
            // the position is (A + B t) e^(-ωt).
            double B = lastVelocity + naturalFrequency * l;
            position = (A + B * deltaTInSec) * Math.pow(Math.E, -naturalFrequency * deltaTInSec);
            velocity = -naturalFrequency * position
                    + Math.pow(Math.E, -naturalFrequency * deltaTInSec) * B;
        } else { // Underdamping
            // Underdamped: a decaying sine and cosine at dampedFreq. A matches the starting offset
            // and B the starting velocity.
            double B =
                    1 / dampedFreq * (dampingRatio * naturalFrequency * l + lastVelocity);
            double A = l;
            position =
                    Math.pow(Math.E, -dampingRatio * naturalFrequency * deltaTInSec)
                            * (A * Math.cos(dampedFreq * deltaTInSec)
                            + B * Math.sin(dampedFreq * deltaTInSec));
            velocity =
                    -naturalFrequency * position * dampingRatio
                            + Math.pow(Math.E, -dampingRatio * naturalFrequency * deltaTInSec)
                            * (-dampedFreq * A * Math.sin(dampedFreq * deltaTInSec)
                            + dampedFreq * B * Math.cos(dampedFreq * deltaTInSec));
        }
        mState.value = (float) (position + finalPosition);
        mState.velocity = (float) velocity;
        // The same MassState object is returned on every call and overwritten, so callers must
        // copy the fields before calling again.
        return mState;
    }

    public final float getFinalPosition() {
        return (float) finalPosition;
    }

    public final SpringForce setFinalPosition(float finalPosition) {
        // isDirty is left alone because the cached coefficients do not depend on the final
        // position.
        this.finalPosition = finalPosition;
        return this;
    }

}
