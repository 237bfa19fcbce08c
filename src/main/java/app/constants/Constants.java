/*
 * Exposes ZERO, an int constant set once from zero(), which returns 0.
 */
package app.constants;

public interface Constants {
    int ZERO = zero();

    static int zero() {
        return 0;
    }
}
