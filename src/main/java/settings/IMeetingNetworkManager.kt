package settings

/** The meeting network manager's interface stands once, as app.network.MeetingNetwork. */
typealias IMeetingNetworkManager = app.network.MeetingNetwork
