package app.network

/** The meeting network manager's interface stands once, as the Java interface MeetingNetwork. */
typealias IMeetingNetworkManager = MeetingNetwork
