/*
 * Supplies four TextDirectionHeuristic instances built from DefaultingHeuristic. Each one pairs an
 * optional detector, which returns a three-state code, with a fixed boolean fallback.
 * HeuristicBase checks the arguments, runs the detector and maps its code to a boolean, using the
 * fallback when there is no detector or the code is unknown. LTR and RTL have no detector, so they
 * always return false and true. ANYRTL_LTR and LOCALE share the first-strong detector and fall
 * back to false and true.
 */
package app.bidi;

/**
 * Text direction heuristics used by {@link BidiFormatter}.
 */
public final class TextDirectionHeuristics {
    // Results of a DirectionHeuristic.
    private static final int STATE_TRUE = 0;
    private static final int STATE_FALSE = 1;
    private static final int STATE_UNKNOWN = 2;

    private static final class FirstStrongDetector implements app.bidi.TextDirectionHeuristics.DirectionHeuristic {
        static final app.bidi.TextDirectionHeuristics.FirstStrongDetector INSTANCE = new app.bidi.TextDirectionHeuristics.FirstStrongDetector();

        @Override
        public final int isRtl(CharSequence charSequence, int end) {
            int end2 = end + 0;
            // Scans from index 0 and stops at the first char that is strong or an embedding or
            // override; weak and neutral chars leave the state unknown. Example: "12 a" gives
            // STATE_FALSE at 'a'. Each UTF-16 unit is classified alone, not by code point.
            int result = STATE_UNKNOWN;
            for (int start = 0; start < end2 && result == STATE_UNKNOWN; start++) {
                byte directionality = Character.getDirectionality(charSequence.charAt(start));
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        result = STATE_FALSE;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        result = STATE_TRUE;
                        break;
                    default:
                        result = STATE_UNKNOWN;
                        break;
                }
            }
            return result;
        }

    }

    static abstract class HeuristicBase implements app.bidi.TextDirectionHeuristic {
        private final DirectionHeuristic algorithm;

        HeuristicBase(DirectionHeuristic heuristic) {
            this.algorithm = heuristic;
        }

        protected abstract boolean getDefaultResult();


        @Override
        public final boolean isRtl(CharSequence charSequence, int end) {
            // Rejects null text, a negative end, or an end beyond the text length.
            if (charSequence == null || end < 0 || charSequence.length() - end < 0) {
                throw new IllegalArgumentException();
            }
            DirectionHeuristic aHeuristic = this.algorithm;
            if (aHeuristic == null) {
                return getDefaultResult();
            }
            int result = aHeuristic.isRtl(charSequence, end);
            // Any code other than STATE_TRUE or STATE_FALSE maps to the fallback.
            if (result != STATE_TRUE) {
                return result != STATE_FALSE ? getDefaultResult() : false;
            }
            return true;
        }
    }

    private static final class DefaultingHeuristic extends app.bidi.TextDirectionHeuristics.HeuristicBase {
        private final boolean isRtl;

        DefaultingHeuristic(DirectionHeuristic aHeuristic, boolean defaultIsRtl) {
            super(aHeuristic);
            this.isRtl = defaultIsRtl;
        }

        @Override
        protected final boolean getDefaultResult() {
            return this.isRtl;
        }

    }

    public static final TextDirectionHeuristic LTR;
    public static final TextDirectionHeuristic RTL;
    public static final TextDirectionHeuristic ANYRTL_LTR;
    public static final TextDirectionHeuristic LOCALE;

    static {
        // A null detector makes isRtl return the fallback right after the argument check.
        LTR = new DefaultingHeuristic(null, false);
        RTL = new DefaultingHeuristic(null, true);
        FirstStrongDetector firstStrong = FirstStrongDetector.INSTANCE;
        ANYRTL_LTR = new DefaultingHeuristic(firstStrong, false);
        LOCALE = new DefaultingHeuristic(firstStrong, true);
    }

    private interface DirectionHeuristic {

        int isRtl(CharSequence charSequence, int end);

    }
}
