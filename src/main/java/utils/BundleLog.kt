package utils

import android.os.Bundle

/**
 * The keys of a bundle with their values for the log; token values are left out.
 */
fun Bundle.toLogString(): String =
    keySet().joinToString(prefix = "Bundle{", postfix = "}") { key ->
        if (key.contains("token", ignoreCase = true)) "$key=<hidden>" else "$key=${get(key)}"
    }
