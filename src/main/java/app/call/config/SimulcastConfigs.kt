/*
 * Looks up simulcast settings by id; a null or unmapped id gets initialVideoConfig.
 */
package app.call.config

class SimulcastConfigs(
    private val initialVideoConfig: VideoSimulcastConfig,
    private val configsById: Map<Long, VideoSimulcastConfig>,
) {
    fun getConfig(id: Long?) = id?.let(configsById::get) ?: initialVideoConfig
}
