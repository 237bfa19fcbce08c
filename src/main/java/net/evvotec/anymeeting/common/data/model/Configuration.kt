/*
 * Lists the deployment environments, each with a display label, and turns a configuration string
 * into one of them.
 */
package net.evvotec.anymeeting.common.data.model

enum class Configuration {

    PUB,
    PRE_PROD,
    QA,
    DEV;

    val humanReadableName: String
        get() = when (this) {
            PUB -> "Production"
            PRE_PROD -> "Pre-Production"
            QA -> "Staging"
            else -> "QA"
        }

    companion object {

        @JvmStatic
        fun fromString(config: String): Configuration {
            // Lowercasing makes the match ignore case, so "DEV" gives DEV; any string other than
            // dev or qa falls back to PUB.
            return when (config.lowercase()) {
                "dev" -> DEV
                "qa" -> QA
                else -> PUB
            }
        }
    }
}
