/*
 * Holds a left-to-right directionality constant and an empty locale.
 */
package app.bidi;

import java.util.Locale;

public final class BidiConstants {
    public static final int DIR_DEFAULT_LTR = Character.DIRECTIONALITY_LEFT_TO_RIGHT;
    private static final Locale EMPTY_LOCALE = new Locale("", "");

}
