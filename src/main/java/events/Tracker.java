/*
 * create always returns a new NoOpTracker; its body never throws the declared HeapException.
 */
package events;

public abstract class Tracker {
    public static Tracker create() throws HeapException {
        return new NoOpTracker();
    }
}
