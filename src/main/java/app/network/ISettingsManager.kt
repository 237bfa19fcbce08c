package app.network

/** The settings manager's interface stands once, as the Java interface SettingsManager. */
typealias ISettingsManager = SettingsManager
