/*
 * Holds publisher video settings and a primary flag; subclasses decide what counts as a source.
 */
package app.call.config

abstract class BasePublisherConfig(
    val publisherConfig: VideoPublisherConfig,
    val isPrimary: Boolean,
) {

    abstract fun hasSource(): Boolean
}
