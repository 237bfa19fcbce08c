package app.cynenex;

/**
 * Supplies a value on demand.
 */
public interface ValueProvider {

    /**
     * Gets the value provided by this interface.
     *
     * @return the value.
     */
    Object get();
}
