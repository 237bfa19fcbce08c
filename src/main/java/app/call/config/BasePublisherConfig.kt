package app.call.config

/**
 * Pairs a video publisher config with whether it is the primary publisher.
 */
abstract class BasePublisherConfig(
    private val publisherConfig: VideoPublisherConfig,
    private val isPrimary: Boolean,
) {
    fun getPublisherConfig() = publisherConfig

    fun isPrimary() = isPrimary

    abstract fun hasSource(): Boolean
}
