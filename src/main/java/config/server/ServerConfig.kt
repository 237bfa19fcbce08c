/*
 * Every address getter derives from one system property read on each access, so a property changed
 * at run time takes effect on the next call. The environment is a separate value, changed only
 * through setEnvironment or initServerConfigEnv.
 */
package config.server

import net.evvotec.anymeeting.common.data.model.Configuration

/**
 * Where the app's servers are: the REST APIs, the token service (login) and the meeting pages all
 * answer under one base URL. The setting `meeting.server.url` (a system property, as the start
 * command and the tests set it) points it at this machine's stand-ins; the environment picked in
 * the debug settings only names the environment.
 */
object ServerConfig {

    private const val SERVER_URL_SETTING = "meeting.server.url"
    private const val CLIENT_KEY_SETTING = "meeting.server.clientKey"

    @JvmStatic
    var environment: Configuration = Configuration.PUB
        private set

    @JvmStatic
    val environmentName: String
        get() = environment.name.lowercase()

    @JvmStatic
    val baseUrl: String
        get() = System.getProperty(SERVER_URL_SETTING, "http://localhost:8080").trimEnd('/')

    /** The host (and port) part of [baseUrl], which meeting links and page addresses are built on. */
    @JvmStatic
    val domain: String
        get() = baseUrl.substringAfter("://")

    @JvmStatic
    val apiBaseUrl: String
        get() = "$baseUrl/"

    @JvmStatic
    val calendarServiceUrl: String
        get() = "$baseUrl/"

    @JvmStatic
    val loginUrl: String
        get() = "$baseUrl/"

    @JvmStatic
    fun getClientKey(): String = System.getProperty(CLIENT_KEY_SETTING, "")

    @JvmStatic
    fun setEnvironment(configuration: Configuration) {
        environment = configuration
    }

    @JvmStatic
    fun initServerConfigEnv(configuration: Configuration) = setEnvironment(configuration)
}
