/*
 * Single-method contract for components that can be shut down.
 */
package events;

public interface Shutdownable {
    void shutdown();
}
