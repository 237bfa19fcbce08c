/*
 * Logs HTTP traffic line by line through the app logger. Any line containing one of the listed
 * credential markers is replaced whole before logging.
 */
package network.interceptor

import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import okhttp3.logging.HttpLoggingInterceptor

class NetworkLogger : HttpLoggingInterceptor.Logger {
    private val logger: AppLogger = LoggerFactory.createLogger("HttpLoggerInterceptorImpl", "API client")
    /**
     * DOT_MATCHES_ALL plus the leading and trailing wildcards let the pattern match a whole line
     * wherever a marker appears in it.
     */
    private val sensitiveDataPattern = Regex(
        ".*(_token|accessToken=|code=|Authorization:|Password=).*",
        RegexOption.DOT_MATCHES_ALL
    )

    override fun log(message: String) {
        val result = buildString {
            message.lines().forEach {
                // Lines carrying credentials are replaced by a placeholder.
                val auth = sensitiveDataPattern.matchEntire(it)?.groups?.get(1)?.let { _ ->
                    "auth_content"
                }

                // For example, a line "Authorization: Bearer x" is logged as "auth_content", while
                // other lines pass through unchanged.
                if (auth != null) {
                    appendLine(auth)
                } else {
                    appendLine(it)
                }
            }
        }.trimEnd()

        logger.d(result)
    }
}
