/*
 * toJson always returns the empty string, so the request adds no body fields.
 */
package app.janus.data

import app.serial.AbstractDecoder

/**
 * Body of the Janus requests that carry none (create, keepalive, destroy, detach): the request is
 * its header alone.
 */
class EmptyPluginData : AbstractDecoder() {
    override fun toJson(): String = ""
}
