/*
 * Tracker with no behaviour of its own, returned by Tracker.create.
 */
package events;

final class NoOpTracker extends Tracker {
}
