/*
 * Wraps a string so that it displays correctly inside text with a given base direction.
 * unicodeWrap classifies the whole string with a TextDirectionHeuristic and may add a direction
 * mark before it. It wraps the string in an embedding when its direction differs from the context,
 * then may add a trailing mark. The marks depend on DirectionalityEstimator, which walks the text
 * by code point, forward or backward, to find the direction of its first or last strong character
 * while tracking embedding depth. Builder takes the context direction from the default locale and
 * reuses a shared instance when the settings match the defaults.
 */
package app.bidi;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Wraps text with Unicode bidi marks so that its direction does not affect the surrounding text.
 */
public final class BidiFormatter {
    /**
     * The left-to-right mark (U+200E) and the right-to-left mark (U+200F) are zero-width strong
     * characters placed around the wrapped text.
     */
    private static final String LRM_STRING = Character.toString('\u200e');
    private static final String RLM_STRING = Character.toString('\u200f');
    /**
     * Shared instances, one per context direction, that Builder.build returns for the default
     * flags and heuristic.
     */
    static final BidiFormatter DEFAULT_LTR_INSTANCE;
    static final BidiFormatter DEFAULT_RTL_INSTANCE;
    /**
     * The first strong character wins, and text with none falls back to LTR, because ANYRTL_LTR
     * pairs the first-strong detector with a false fallback.
     */
    static final TextDirectionHeuristic DEFAULT_DIRECTION_HEURISTIC =  TextDirectionHeuristics.ANYRTL_LTR;
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Bit set; only FLAG_STEREO_RESET (2) is tested, in unicodeWrap, to decide whether a leading
     * mark is added.
     */
    private final int flags;

    /**
     * Direction of the surrounding text that the wrapped result will be inserted into.
     */
    private final boolean isRtlContext;
    private final TextDirectionHeuristic directionHeuristic;
    private static final int FLAG_STEREO_RESET = 2;


    static {
        DEFAULT_LTR_INSTANCE = new BidiFormatter(false, FLAG_STEREO_RESET, DEFAULT_DIRECTION_HEURISTIC);
        DEFAULT_RTL_INSTANCE = new BidiFormatter(true, FLAG_STEREO_RESET, DEFAULT_DIRECTION_HEURISTIC);
    }

    /**
     * Builder class for {@link BidiFormatter} objects.
     */
    public static final class Builder {
        /**
         * Settings passed to build; initialize fills them with the locale-derived context, the
         * default heuristic and FLAG_STEREO_RESET.
         */
        private boolean isRtl;
        private TextDirectionHeuristic heuristic;
        private int flags;

        /**
         * The context is RTL exactly when the default locale lays out right-to-left, for example
         * an Arabic or Hebrew default locale.
         */
        public Builder() {
            initialize(
                    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
        }

        private void initialize(boolean isRtlContext) {
            this.isRtl = isRtlContext;
            this.heuristic = DEFAULT_DIRECTION_HEURISTIC;
            this.flags = FLAG_STEREO_RESET;
        }

        /**
         * Returns a {@link BidiFormatter} with the specified text direction.
         *
         * @return A {@link BidiFormatter} with the specified text direction.
         */
        public BidiFormatter build() {
            // The heuristic is compared by reference, so only the DEFAULT_DIRECTION_HEURISTIC
            // object itself selects a shared instance instead of a new allocation.
            if (this.flags == FLAG_STEREO_RESET && this.heuristic == DEFAULT_DIRECTION_HEURISTIC) {
                return this.isRtl ? DEFAULT_RTL_INSTANCE: DEFAULT_LTR_INSTANCE;
            }
            return new BidiFormatter(this.isRtl, this.flags, this.heuristic);
        }
    }

    BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristic heuristic) {
        this.isRtlContext = isRtlContext;
        this.flags = flags;
        this.directionHeuristic = heuristic;
    }

    /**
     * Returns the string wrapped with directional Unicode bidi marks to prevent its bidi level
     * from affecting the surrounding text, using the given directionality estimation algorithm.
     */
    public CharSequence unicodeWrap(CharSequence str, TextDirectionHeuristic heuristic) {
        // Null input gives null before the heuristic is consulted.
        if (str == null) {
            return null;
        }
        // Classifies the entire string; with ANYRTL_LTR, "12 abc" is LTR at 'a', and "123" has no
        // strong character, so it falls back to LTR.
        boolean isRtl = heuristic.isRtl(str, str.length());
        SpannableStringBuilder result = new SpannableStringBuilder();
        // The leading mark is considered only when FLAG_STEREO_RESET is set, which holds for every
        // Builder-made instance.
        if ((this.flags & FLAG_STEREO_RESET) != 0) {
            // Unicode bidi mark (LRM or RLM) needed to prevent any weak content from picking up the
            // opposite directionality of the text
            TextDirectionHeuristic heuristicOpposite = isRtl ? TextDirectionHeuristics.RTL: TextDirectionHeuristics.LTR;
            // TextDirectionHeuristics.RTL and LTR have no detector and return their fixed
            // fallback, so isRtlOpposite always equals isRtl.
            boolean isRtlOpposite = heuristicOpposite.isRtl(str, str.length());
            // In an LTR context an LRM goes before RTL text or text whose first strong character
            // is RTL (entry 1). In an RTL context an RLM goes before LTR text or text with entry
            // -1. Otherwise nothing is added. Example: LTR context, isRtl false and entry -1 gives
            // no mark.
            result.append(!this.isRtlContext && (isRtlOpposite || getEntryDir(str) == 1) ? LRM_STRING: this.isRtlContext && (!isRtlOpposite || getEntryDir(str) == -1) ? RLM_STRING: "");
        }
        // Only text whose overall direction differs from the context is embedded: RLE (U+202B) for
        // RTL text, LRE (U+202A) for LTR text, closed by PDF (U+202C). This keeps its internal
        // order without changing the context's level.
        if (isRtl != this.isRtlContext) {
            // Start of embedded run marker
            result.append(isRtl ? '\u202B' : '\u202A');
            result.append(str);
            // End of embedded run marker (PDF)
            result.append('\u202C');
        } else {
            // Same direction as the context, so the text is appended bare.
            result.append(str);
        }
        // Unicode bidi mark (LRM or RLM) after the text
        TextDirectionHeuristic aHeuristic = isRtl ? TextDirectionHeuristics.RTL: TextDirectionHeuristics.LTR;
        // As with the leading mark, isRtlA equals isRtl because the RTL and LTR heuristics just
        // return their fallback.
        boolean isRtlA = aHeuristic.isRtl(str, str.length());
        // The trailing mark is an LRM in an LTR context when the text is RTL or its exit direction
        // is 1. It is an RLM in an RTL context when the text is LTR or its exit is -1. Unlike the
        // leading mark, it ignores flags. Example: RTL context with RTL text ending in a Latin
        // letter (exit -1) gets an RLM.
        result.append(!this.isRtlContext && (isRtlA || getExitDir(str) == 1) ? LRM_STRING: this.isRtlContext && (!isRtlA || getExitDir(str) == -1) ? RLM_STRING: "");
        // Returned as a SpannableStringBuilder, so spans of a Spanned input are carried into the
        // result.
        return result;
    }

    /**
     * Returns the string wrapped with directional Unicode bidi marks, using the directionality
     * estimation algorithm this BidiFormatter instance was created with.
     */
    public String unicodeWrapString(String str) {
        TextDirectionHeuristic heuristic = this.directionHeuristic;
        // Uses the instance's own heuristic; toString drops any spans the wrapped result carried.
        return str == null ? null : unicodeWrap(str, heuristic).toString();
    }

    /**
     * Returns the direction of the last strongly directional character: 1 for RTL, -1 for LTR,
     * 0 if unknown.
     */
    private static int getExitDir(CharSequence str) {
        // A fresh estimator per call, so the cursor position never carries over between the entry
        // and exit scans.
        return new DirectionalityEstimator(str).exitDirection();
    }

    /**
     * Returns the direction of the first strongly directional character: 1 for RTL, -1 for LTR,
     * 0 if unknown.
     */
    private static int getEntryDir(CharSequence str) {
        return new DirectionalityEstimator(str).entryDirection();
    }

    /**
     * Helper class to estimate directionality for a given string.
     */
    private static final class DirectionalityEstimator {
        /**
         * Directionality of chars 0 to 0x6FF (1792 entries), computed once so that common
         * characters skip Character.getDirectionality.
         */
        private static final byte[] DIR_TYPE_CACHE;
        private static final int DIR_TYPE_CACHE_SIZE = 0x700;
        static {
            DIR_TYPE_CACHE = new byte[DIR_TYPE_CACHE_SIZE];
            for (int i = 0; i < DIR_TYPE_CACHE_SIZE; i++) {
                DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
            }
        }

        private final CharSequence text;
        private final int length;
        /**
         * Scan cursor shared by nextChar and previousChar; entryDirection resets it to 0 and
         * exitDirection resets it to length before scanning.
         */
        private int pos;
        private char lastChar;

        DirectionalityEstimator(CharSequence text) {
            this.text = text;
            this.length = text.length();
        }

        private byte nextChar() {
            byte charType = 0;
            // A high surrogate starts a pair, so the whole code point is classified and pos
            // advances by 2, or by 1 for a lone surrogate, whose charCount is 1.
            if (Character.isHighSurrogate(lastChar = text.charAt(pos))) {
                int codePoint = Character.codePointAt(text, pos);
                pos += Character.charCount(codePoint);
                charType = Character.getDirectionality(codePoint);
            } else {
                pos += 1;
                // Chars below 0x700 read the cache; higher BMP chars are classified directly.
                charType = this.lastChar < DIR_TYPE_CACHE_SIZE ?
                        DIR_TYPE_CACHE[this.lastChar] : Character.getDirectionality(lastChar);
            }
            return charType;
        }

        /**
         * Returns the direction of the first strongly directional character in the text:
         * 1 for RTL, -1 for LTR, 0 if unknown.
         */
        public int entryDirection() {
            // firstNonEmptyLevel is the embedding depth of the first content character;
            // levelDirection is the direction of the latest embedding opened, and it becomes 0
            // after a PDF.
            int firstNonEmptyLevel = 0;
            int levelDirection = 0;
            int level = 0;
            this.pos = 0;
            while (pos < length && firstNonEmptyLevel == 0) {
                switch (nextChar()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        level++;
                        levelDirection = -1;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        level++;
                        levelDirection = 1;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        level--;
                        levelDirection = 0;
                        break;
                    case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                        break;
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                        // A strong character outside any embedding decides at once.
                        if (level == 0) {
                            return -1;
                        }
                        firstNonEmptyLevel = level;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                        if (level == 0) {
                            return 1;
                        }
                        firstNonEmptyLevel = level;
                        break;
                    // At depth 0 this keeps firstNonEmptyLevel at 0, so the scan goes on; inside
                    // an embedding it ends the scan.
                    default:
                        firstNonEmptyLevel = level;
                        break;
                }
            }

            // Nothing strong at depth 0 and no content inside an embedding: direction unknown.
            if (firstNonEmptyLevel == 0) {
                return 0;
            }
            // When the last marker before the first content opened an embedding, its direction is
            // the answer. Example: RLE then 'a' sets level 1 and levelDirection 1, 'a' records
            // depth 1, and the result is 1.
            if (levelDirection != 0) {
                return levelDirection;
            }
            // Walk back to find the embedding that opened the first non-empty level.
            while (pos > 0) {
                // Walking back, each PDF raises the depth and each embedding lowers it; the first
                // embedding reached at the recorded depth gives the direction.
                switch (previousChar()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (firstNonEmptyLevel == level) {
                            return -1;
                        }
                        level--;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (firstNonEmptyLevel == level) {
                            return 1;
                        }
                        level--;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        level++;
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }

        /**
         * Returns the direction of the last strongly directional character in the text:
         * 1 for RTL, -1 for LTR, 0 if unknown.
         */
        public int exitDirection() {
            // Scans backward from the end; level counts embeddings that close after the cursor and
            // rises with each PDF passed.
            this.pos = this.length;
            int level = 0;
            int lastNonEmptyLevel = 0;

            while (this.pos > 0) {
                switch (this.previousChar()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                        // A strong character after every embedding has closed decides at once.
                        if (level == 0) {
                            return -1;
                        }
                        // Inside embeddings, remember the depth of the last content character so
                        // that the embedding which opened it can be matched.
                        if (lastNonEmptyLevel == 0) {
                            lastNonEmptyLevel = level;
                        }
                        break;
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        // Reaching the opener at the recorded depth returns its direction.
                        // Example: "a" + LRE + "b" + PDF: the PDF sets level 1, 'b' records 1, and
                        // the LRE matches, returning -1.
                        if (lastNonEmptyLevel == level) {
                            return -1;
                        }
                        level--;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                        if (level == 0) {
                            return 1;
                        }
                        if (lastNonEmptyLevel == 0) {
                            lastNonEmptyLevel = level;
                        }
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (lastNonEmptyLevel == level) {
                            return 1;
                        }
                        level--;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        level++;
                        break;
                    case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                        break;
                    default:
                        // Weak or neutral content also records its depth, but at depth 0 that
                        // stays 0, so the scan continues.
                        if (lastNonEmptyLevel == 0) {
                            lastNonEmptyLevel = level;
                        }
                        break;
                }
            }
            // No strong character found: unknown.
            return 0;
        }

        byte previousChar() {
            // A low surrogate ends a pair, so the code point before pos is classified and pos
            // moves back by its char count.
            this.lastChar = this.text.charAt(this.pos - 1);
            if (Character.isLowSurrogate(lastChar)) {
                int codePoint = Character.codePointBefore(this.text, this.pos);
                this.pos -= Character.charCount(codePoint);
                return Character.getDirectionality(codePoint);
            }
            this.pos--;
            return this.lastChar < DIR_TYPE_CACHE_SIZE ?
                    DIR_TYPE_CACHE[this.lastChar] : Character.getDirectionality(lastChar);
        }
    }

}
