/*
 * Base type for request bodies that serialize themselves to JSON text.
 */
package app.serial

/**
 * Body of a Janus request (PluginRequest's payload); toJson gives the object merged into the
 * request's header, or an empty text when the request has no body.
 */
abstract class AbstractDecoder {
    abstract fun toJson(): String
}
