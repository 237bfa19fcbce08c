package net.evvotec.anymeeting.janus.features.settings

/** The settings manager's interface stands once, as app.network.SettingsManager. */
typealias ISettingsManager = app.network.SettingsManager
