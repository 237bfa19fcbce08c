/*
 * Wraps one boolean exposed through a getter, which Java defaults to false.
 */
package app.flag;

public final class FlagHolder {
   private boolean flag;

    public FlagHolder() {
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
