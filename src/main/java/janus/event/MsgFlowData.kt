/*
 * Serializable holder for a single URL string under the key url.
 */
package janus.event

import kotlinx.serialization.Serializable

@Serializable
class MsgFlowData(val url: String)
