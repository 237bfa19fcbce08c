/*
 * A Collection of AttendeeListItemListener that also allows indexed access and carries
 * MappedMarker.
 */
package text.util;

import java.util.Collection;

import markers.MappedMarker;

public interface ItemCollection extends Collection<AttendeeListItemListener>, MappedMarker {
    AttendeeListItemListener get(int i);
}
