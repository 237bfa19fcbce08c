/*
 * One shared instance is created at class load; the private constructor prevents any other.
 */
package app.analytics3;

public final class Singleton {
    public static final Singleton INSTANCE = new Singleton();

    private Singleton() {
    }
}
