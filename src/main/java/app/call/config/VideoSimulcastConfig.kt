/*
 * Immutable temporal and sub-stream choice, both defaulting to 2.
 */
package app.call.config

data class VideoSimulcastConfig(
    private val temporal: Int = 2,
    private val subStream: Int = 2,
) {
    /**
     * Keeps temporal and replaces only subStream.
     */
    fun withSubStream(subStream: Int) =
        VideoSimulcastConfig(temporal = temporal, subStream = subStream)

    fun getSubStream() = subStream

    fun getTemporal() = temporal
}
