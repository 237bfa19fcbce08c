package net.evvotec.anymeeting.janus.features.settings

/** The E2EE manager's interface stands once, as app.network.IE2eeManager. */
typealias IE2eeManager = app.network.IE2eeManager
