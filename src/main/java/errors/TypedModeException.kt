/*
 * Error-code exception that also carries a non-null ConnectionMode.
 */
package errors

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode

class TypedModeException(type: Int, val mode: ConnectionMode) : ErrorCode(type)
