package errors

import connection.ConnectionMode

/**
 * Adds a non-null ConnectionMode to the ErrorCode type.
 */
class TypedModeException(type: Int, val mode: ConnectionMode) : ErrorCode(type)
