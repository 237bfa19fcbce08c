package ranges

/**
 * Returns a progression that goes over the same range with the given step.
 */
public infix fun IntProgression.withStep(step: Int): IntProgression {
    require(step > 0) { "Step must be positive, was: $step." }
    // The direction of the original progression is kept; e.g. 10 downTo 1 withStep 3 gives 10, 7,
    // 4, 1.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

public infix fun Int.until(to: Int): IntRange {
    // An exclusive bound of Int.MIN_VALUE has nothing below it, and subtracting 1 would overflow.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return this .. (to - 1)
}

public infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}
