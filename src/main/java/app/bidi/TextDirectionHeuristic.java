package app.bidi;

/**
 * Decides whether a text is right-to-left.
 */
public interface TextDirectionHeuristic {
    /**
     * Checks whether {@code CharSequence} is in RTL
     *
     * @param cs  the {@code CharSequence} to check
     * @param len length to check
     * @return {@code true} if it is RTL, {@code false} otherwise.
     */
    boolean isRtl(CharSequence cs, int len);
}
