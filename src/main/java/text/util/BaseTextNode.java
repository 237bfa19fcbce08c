/*
 * A package-private MeetingNetworkManager subclass that adds no members of its own.
 */
package text.util;

class BaseTextNode extends MeetingNetworkManager {
}
