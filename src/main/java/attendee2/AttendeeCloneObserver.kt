/*
 * Builds the set of debug video clones from the fetched attendee list and a requested count, and
 * writes it into the manager's attendeeClones state. Each call either keeps the previous clones or
 * rebuilds them. It keeps them when their anchor attendee is still present with video on and the
 * count is unchanged. Otherwise it rebuilds them from the first attendee who is not the current
 * user and has video unmuted.
 */
package attendee2

import attendee.Attendant
import attendee.ImmutableSet
import kotlinx.coroutines.flow.update

internal class AttendeeCloneObserver(
    private val manager: AttendeeManager
) : suspend (Int, ImmutableSet<Attendant>) -> Unit {
    override suspend operator fun invoke(count: Int, fetchedAttendees: ImmutableSet<Attendant>) {
        // update can run this lambda more than once under contention, so it only reads
        // previousClones and builds new objects.
        manager.attendeeClones.update { previousClones ->
            when {
                // A zero or negative count clears every clone.
                count <= 0 -> emptySet()

                else -> {
                    val originalAttendees = fetchedAttendees.list

                    // The anchor is the last clone; with LinkedHashSet insertion order that is the
                    // clone with the highest index, and an empty previous set yields null and
                    // forces a rebuild.
                    val previousAnchor = previousClones.lastOrNull()

                    val anchorAttendee =
                        previousAnchor?.videoFeedId
                            ?.let { feedId ->
                                originalAttendees.firstOrNull { attendee ->
                                    attendee.videoFeedId == feedId
                                }
                            }

                    // Keep existing clones while the same live anchor remains available and
                    // the requested clone count has not changed.
                    if (
                        anchorAttendee != null &&
                        !anchorAttendee.isVideoMuted &&
                        previousClones.size == count
                    ) {
                        previousClones
                    } else {
                        val sourceAttendee =
                            originalAttendees.firstOrNull { attendee ->
                                !attendee.isCurrentUser && !attendee.isVideoMuted
                            } ?: return@update emptySet()

                        val clones = LinkedHashSet<Attendant>()
                        // For count 3 this builds clones for index 0, 1 and 2, each id formed as
                        // attendantId + index.
                        for (index in 0 until count) {
                            val clone = Attendant.withAttendantId(
                                a = sourceAttendee,
                                attendantId = sourceAttendee.attendantId + index
                            )
                            // Copying the feed id lets the next call find the anchor again by
                            // videoFeedId in the fetched list.
                            clone.videoFeedId = sourceAttendee.videoFeedId
                            clones.add(clone)
                        }
                        clones
                    }
                }
            }
        }
    }
}
