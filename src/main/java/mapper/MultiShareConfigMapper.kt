/*
 * Never reads its argument, so a null payload and a full one both give a freshly built config with
 * the same defaults.
 */
package mapper

import app.call.media.MultiShareConfig
import janus.event.NodeEventInitialPayload

/**
 * The multi-share settings of the node's initial payload. This payload carries no multi-share
 * fields, so sharing keeps MultiShareConfig's defaults: several shares are not allowed.
 */
object MultiShareConfigMapper {
    fun map(payload: NodeEventInitialPayload?): MultiShareConfig = MultiShareConfig()
}
