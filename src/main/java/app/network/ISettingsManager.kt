package app.network

/** The settings manager's interface stands once, as SettingsManagerApi (SettingsManager2 implements it). */
typealias ISettingsManager = SettingsManagerApi
