package config

/** Constants the application component reads while it builds its providers. */
object AppConstants {
    /** Names the application-level module the providers that read it belong to. */
    const val MODULE_MARKER = "application"
}
